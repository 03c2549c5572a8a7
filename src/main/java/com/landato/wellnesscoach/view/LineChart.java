/*
 * Draws one or more series of integer samples as smooth curves over a dashed horizontal grid, with
 * Y labels at the left edge. Callers pass series through setLineInfos, the value range through
 * setMaxY and setMinY, and grid labels through setValuseY, and each of these setters schedules a
 * redraw. onDraw works out the whole layout again on every pass from the measured size and the
 * width of the MaxY label. It draws the baseline and the grid lines, with labels taken from
 * ValuseY from the bottom up. It then maps each sample linearly, with MinY at the baseline and
 * MaxY at the top grid line, and joins each pair of neighbouring samples with a cubic curve.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

import java.util.List;

public class LineChart extends View {

    Paint paint;
    Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    Typeface blod = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    private int height;
    private int width;

    private CharInfo charInfo;
    private List<LineInfo> lineInfos;

    private int MaxY = 10;// Y轴上最大的刻度值
    private int MinY = 0;// Y轴上最小的刻度值
    private int leftTextWidth = 0;// Y轴上坐标刻度值的字符的长度
    private int rightTextWidth = 0; // 最右侧字符的文字宽度

    private int texthigh;// 文字的高，主要在绘制文字时用

    private List<Integer> ValuseY;// 轴的上的刻度值

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
    }

    /**
     * With an EXACTLY spec the given size is used; otherwise the size that super.onMeasure already
     * set is kept. Either way width and height are stored for onDraw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getMeasuredWidth();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setTypeface(font);

        // GzunitwithY is the number of gaps between grid lines. Without labels it is 3; with
        // labels it is one less than the label count, so each grid line, baseline included, gets
        // one label.
        int GzunitwithY;
        if (ValuseY == null) {
            GzunitwithY = 3;
        } else {
            GzunitwithY = ValuseY.size() - 1;
        }

        paint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 11));
        paint.setTextAlign(Paint.Align.RIGHT);

        Rect bound = new Rect();
        rightTextWidth = new Rect().width();
        // The label for MaxY is measured at 11dp. Its width reserves the left margin and half its
        // height centres each label on its line.
        paint.getTextBounds("" + MaxY, 0, ("" + MaxY).length(), bound);
        paint.getFontMetricsInt();
        texthigh = bound.height() / 2;

        leftTextWidth = bound.width();// 获取文字的宽度，在绘制线和字时用

        // The baseline sits 2px plus half a label height above the bottom edge. Example: height
        // 400 and texthigh 10 give hight 388.
        int hight = (this.height - 2 - texthigh);// 获取Y轴线的高度
        int length = this.width - leftTextWidth - DisplayUtil.dip2px(MyApplication.getContext(), 6) - DisplayUtil.dip2px(MyApplication.getContext(), 3) - rightTextWidth;// 绘制x轴的长度，不需要计算宽和Margin
        int unitwithX = (int) (length);
        int unitwithy = DisplayUtil.dip2px(MyApplication.getContext(), 3);

        // higtheachHB is the pixel span from the baseline to the top grid line. Example: hight 388
        // and unitwithy 9 (3dp at density 3) give 388 - 9 - 30 = 349, so the top line lies at y
        // 39.
        int higtheachHB;
        if (hight > unitwithy) {
            higtheachHB = ((int) (hight - unitwithy)) - 30;// 刻度线区域的总高度
        } else {
            higtheachHB = (int) (unitwithy - hight);
        }

        Rect rt = new Rect();
        paint.getTextBounds(0 + "", 0, 1, rt);

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.texthintcolor));
        float w = 2f;

        Paint pt = new Paint();
        pt.setColor(getResources().getColor(R.color.texthintcolor));
        // Dashes are 15px long with 15px gaps and a phase of 1.
        float[] effects = {15, 15, 15, 15};
        pt.setPathEffect(new DashPathEffect(effects, 1));
        pt.setStyle(Paint.Style.STROKE);
        pt.setAntiAlias(true);
        pt.setStrokeWidth(w);
        Path p = new Path();
        p.moveTo(leftTextWidth + DisplayUtil.dip2px(MyApplication.getContext(), 3), hight);
        p.lineTo(length + leftTextWidth, hight);
        canvas.drawPath(p, pt);

        paint.setTextAlign(Paint.Align.LEFT);
        if (ValuseY != null){
            canvas.drawText(ValuseY.get(0) + "", 0, hight + texthigh, paint);
        }
        int[] YdrawH = new int[GzunitwithY];

        // 相邻刻度线的间距
        int eachHB = higtheachHB / GzunitwithY;
        // Each line sits eachHB above the one before, and the last is forced to unitwithy + 30 so
        // that integer division leaves no gap at the top. Example: 349 / 3 = 116 gives lines at
        // 272 and 156, then 39.
        int bottomh = hight;
        for (int j = 0; j < GzunitwithY; j++) {
            bottomh = j == GzunitwithY - 1 ? unitwithy + 30 : bottomh - eachHB;
            YdrawH[j] = bottomh;
            p.moveTo(leftTextWidth + DisplayUtil.dip2px(MyApplication.getContext(), 3), bottomh);
            p.lineTo(leftTextWidth + length, bottomh);
            canvas.drawPath(p, pt);
            if (ValuseY != null){
                canvas.drawText(ValuseY.get(j + 1) + "", 0, bottomh + texthigh,paint);
            }
        }

        paint.setTypeface(font);

        // The top line matches MaxY, so the curves share the grid's scale.
        if (null != lineInfos) {
            Point p1;
            Point p2;
            Point cp1;
            Point cp2;

            Paint paintShader = new Paint();

            // 折线颜色：刻度多于3个时使用分段渐变，否则使用主题红色
            if (GzunitwithY > 3) {
                // The vertical gradient spans the plot area in three flat colour bands with sharp
                // edges near one third and two thirds of its height. A stroke therefore takes its
                // colour from its height on the chart.
                paintShader.setShader(new LinearGradient(0, unitwithy + 28, 0, hight + 2,
                        new int[]{Color.parseColor("#C8102E"), Color.parseColor("#C8102E"), Color.parseColor("#7dca2f"), Color.parseColor("#7dca2f"), Color.parseColor("#2A8EC9"), Color.parseColor("#2A8EC9")},
                        new float[]{0, 0.33f, 0.34f, 0.66f, 0.67f, 1},
                        Shader.TileMode.REPEAT));
            } else {
                paintShader.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_red));
            }

            paintShader.setStyle(Paint.Style.STROKE);
            paintShader.setAntiAlias(true);
            paintShader.setStrokeWidth(4);

            // 横坐标上点之间的长度
            float eachpointban  = ((( float)(unitwithX - 10))) / (lineInfos.get(0).getPoints().length);

            // 折线集合
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);

                // 点集合
                for (int j = 0; j < lineInfo.getPoints().length - 1; j++) {
                    p1 = new Point();
                    p2 = new Point();
                    cp1 = new Point();
                    cp2 = new Point();
                    Path p0 = new Path();

                    // X spacing comes from the first series' point count for every series.
                    // Example: length 300 and 7 points give (300 - 10) / 7 ≈ 41.4px per step,
                    // starting 6dp right of the label margin.
                    int X1 = leftTextWidth + DisplayUtil.dip2px(MyApplication.getContext(), 6) + (int) ((j) * eachpointban);
                    int X2 = leftTextWidth + DisplayUtil.dip2px(MyApplication.getContext(), 6) + (int) ((j + 1) * eachpointban);

                    int Y1, Y2;

                    // A segment that starts at a negative sample is not drawn.
                    if(lineInfo.getPoints()[j] < 0){
                        continue;
                    }

                    // Values at or beyond the range are clamped to the top line or the baseline.
                    // Because of that, the linear branch runs only when MinY < value < MaxY, so it
                    // never divides by zero.
                    if (lineInfo.getPoints()[j] >= MaxY) {
                        Y1 = unitwithy + 30;
                    } else if (lineInfo.getPoints()[j] <= MinY) {
                        Y1 = hight;
                    } else {
                        double uniutnum = higtheachHB;
                        // Example: MinY 0, MaxY 10 and value 5 give 388 - 0.5 * 349 = 213.5, which
                        // truncates to 213.
                        Y1 = (int) ((hight - (double) (lineInfo.getPoints()[j] - MinY) / (MaxY - MinY) * uniutnum));
                    }

                    if (lineInfo.getPoints()[j + 1] >= MaxY) {
                        Y2 = unitwithy + 30;
                    } else if (lineInfo.getPoints()[j + 1] <= MinY) {
                        Y2 = hight;
                    } else {
                        double uniutnum = higtheachHB;
                        Y2 = (int) ((hight - (double) (lineInfo.getPoints()[j + 1] - MinY) / (MaxY - MinY) * uniutnum));
                    }

                    p1.set(X1, Y1);
                    p2.set(X2, Y2);

                    // Both control points sit at the middle x, at the heights of their own end
                    // points. This gives each sample a flat tangent and each segment an S shape.
                    cp1.x = (p1.x + p2.x) / 2;
                    cp1.y = p1.y;
                    cp2.x = cp1.x;
                    cp2.y = p2.y;

                    p0.moveTo(p1.x, p1.y);
                    p0.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, p2.x, p2.y);
                    canvas.drawPath(p0, paintShader);
                }
            }
        }
    }



    public CharInfo getCharInfo() {
        return charInfo;
    }

    public void setCharInfo(CharInfo charInfo) {
        this.charInfo = charInfo;
    }

    public List<LineInfo> getLineInfos() {
        return lineInfos;
    }

    /**
     * postInvalidate allows these setters to be called from a thread other than the UI thread.
     */
    public void setLineInfos(List<LineInfo> lineInfos) {
        this.lineInfos = lineInfos;
        postInvalidate();
    }

    public void setMaxY(int maxY) {
        MaxY = maxY;
        postInvalidate();
    }

    public void setMinY(int minY) {
        MinY = minY;
        postInvalidate();
    }

    /**
     * The list should hold GzunitwithY + 1 values, ordered from the baseline upward. Index 0
     * labels the baseline.
     */
    public void setValuseY(List<Integer> valuseY) {
        this.ValuseY = valuseY;
        postInvalidate();
    }
}
