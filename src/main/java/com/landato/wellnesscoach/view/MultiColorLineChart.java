/*
 * Draws one or more data series as a line chart over a dashed grid, with x-axis labels and a red
 * slot marker under the axis that can be dragged. Callers supply series, labels and a start/end
 * range through setters. Each onDraw derives the slot count (countX) and slot width (stepX) from
 * that range and turns each data entry's date string into a slot index. From these it positions
 * points and lines and records slot-to-entry maps that go to the OnDataChangeListener together
 * with the marker slot (moveRange). onTouchEvent drags the marker by converting finger x into a
 * slot with the stepX of the last draw, and pans the view when zoomed. A two-finger pinch changes
 * mScaleFactor and re-lays the view out wider, and onDraw multiplies its horizontal extents by
 * that factor.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MultiColorLineChart extends View {
    private String unit = "";
    private int width;
    private int height;
    private int texthigh;
    /**
     * Pixel width of one x slot, recomputed by every onDraw that has series and read by
     * onTouchEvent to turn a drag position back into a slot index.
     */
    float stepX = 0;
    /**
     * Slot index under the red marker; onDraw can advance it toward later data slots, a drag sets
     * it directly, and it is the count passed to the listener.
     */
    int moveRange = 0;
    private ScaleGestureDetector mScaleGestureDetector = null;
    /**
     * Milliseconds per day; a startTime above this value is treated as a millisecond timestamp
     * rather than a small number such as a year or hour.
     */
    long dayInterval = 24 * 60 * 60 * 1000;
    /**
     * Number of x slots, recomputed on each draw from startTime, endTime and the labels; it also
     * caps the zoom at countX / 2.
     */
    int countX = 12;             //x轴坐标数目
    private int unitTextWidth;//单位数据宽
    private int unitTextHigh;//单位数据的高
    private List<Integer> ValuseY;
    List<String> stringsX;//x轴数据
    int xStartCoord = 0;
    int xLineXStartCoord;//x轴起始x坐标
    private CharInfo charInfo;
    int rightTextWidth;
    int xLineXEndCoord;//x轴结束x坐标
    int xLineLength;//x长度
    int yLineYStartCoord;//y轴起始y坐标
    int yLineLength;//y长度
    int yStep;//y步长
    Typeface font_2;
    int markX;//x坐标
    private List<LineInfo> lineInfos;
    int targetColor;
    boolean Target;
    Path mpath;//绘制线条
    Paint paint;
    private long startTime;
    private long endTime;
    int sleep;
    int wake;
    int sun;
    /**
     * Marker size and left edge in pixels; they keep the values of the last draw that had data,
     * and onTouchEvent hit-tests against them.
     */
    int BitmapWidth, BitmapHeight, defaltBitmapx, bitmapX, actualStartPoint;
    /**
     * Left bound of 16dp that both panning and zooming keep the view's edges measured against.
     */
    int localX;
    int deltaX;
    /**
     * True once a touch lands on the marker; it stays true after the finger lifts, so onDraw stops
     * auto-moving the marker until a later touch misses it or setLineInfos resets it.
     */
    boolean pressed = false;
    private int pressedX;
    Path BmiPath;
    boolean bloodchart;
    /**
     * Kept between 1 and countX / 2 by onScale; 1 means not zoomed, and panning only works above
     * 1.
     */
    float mScaleFactor = 1.f;//放大比例
    /**
     * Slot the marker should jump to on the next draw; -1 means none, and onDraw sets it back to
     * -1 after one use.
     */
    int selectIndex = -1;//点中时索引
    /**
     * Rebuilt by each draw that has series: maps1 holds one {slot: entry index} map per dated
     * entry of series 0, maps2 the same for every later series.
     */
    List<HashMap<Integer, Integer>> maps1;
    List<HashMap<Integer, Integer>> maps2;
    SimpleDateFormat dateFormatter;

    public MultiColorLineChart(Context context) {
        super(context);
        init();
    }

    public MultiColorLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiColorLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All constructors run this, so the paths, font, date parser and scale detector exist before
     * the first draw or touch.
     */
    private void init() {
        mpath = new Path();
        paint = new Paint();
        BmiPath = new Path();
        localX = DisplayUtil.dip2px(getContext(), 16);
        font_2 = ResourcesCompat.getFont(getContext(), R.font.nunitosans_regular);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(getContext()));
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureListener());
    }

    /**
     * With an exact spec the spec size is used; otherwise the size is the current laid-out size
     * plus padding, which is 0 plus padding before the first layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;

        } else {
            width = getPaddingLeft() + getWidth() + getPaddingRight();
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getPaddingTop() + getHeight() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Order matters here: grid and labels first, then series (which set stepX, moveRange and the
     * maps), then the marker, then the listener call.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTypeface(font_2);
        paint.setStyle(Paint.Style.FILL);
        int yLineYSplit;//y轴刻度数 默认6段 血压8段
        if (bloodchart) {//判断是否是血压 8段高度
            yLineYSplit = 8;
        } else {
            yLineYSplit = 6;
        }
        int width = this.width;
        getResources().getConfiguration().locale.getLanguage();
        paint.setAntiAlias(true);//抗锯齿
        //设置x刻度对齐方式
        paint.setTextAlign(Paint.Align.RIGHT);
        //设置x刻度字体大小
        paint.setTextSize(DisplayUtil.sp2px(getContext(), 10));
        //文字高度
        texthigh = DisplayUtil.dip2px(getContext(), 6);

        //设置字体
        paint.setTypeface(font_2);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.texthintcolor));
        int height = this.height;
        //x坐标起始的x=0
        xLineXStartCoord = 0;
        // Horizontal inset of 10sp kept at both ends of the usable width in every slot and label
        // calculation below.
        xStartCoord = DisplayUtil.sp2px(getContext(), 10);

        xLineXEndCoord = width;

        // The width field is set only by onMeasure, and zoom changes the view with layout(), which
        // does not re-measure, so the drawn length is scaled here instead.
        xLineLength = (int) ((xLineXEndCoord - xLineXStartCoord) * mScaleFactor);
        //y坐标起始
        yLineYStartCoord = height - texthigh * 6;
        //最小y
        int minYlimit = DisplayUtil.dip2px(getContext(), 3);
        // Baseline of the x axis sits six text heights (36dp) above the bottom; the plotted height
        // is that baseline, but never less than 3dp.
        yLineLength = yLineYStartCoord > minYlimit ? yLineYStartCoord : minYlimit;
        //循环次数
        if (endTime != startTime) {
            // A timestamp range gives one slot per calendar day, inclusive: start and end six days
            // apart give round(6) + 1 = 7 slots; a small-number range gives end - start slots, and
            // equal values give 12 month slots.
            if (startTime > dayInterval) {
                countX = (int) (Math.round((double) (endTime - startTime) / dayInterval) + 1);
            } else {
                countX = (int) (endTime - startTime);//圆点数量
            }
        } else {
            countX = 12;//只有年
        }
        // An hourly label set containing "0h" always gets 25 slots, whatever the time range says.
        if (stringsX != null && stringsX.contains("0h")) {
            countX = 25;
        }
        paint.setStrokeWidth(2.5F);
        Paint paintInit = new Paint();
        paintInit.setColor(getResources().getColor(R.color.texthintcolor));
        // Grid lines use 15px dashes with 15px gaps; the paint is built anew on every draw.
        PathEffect effectsInit = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);// 设置虚线的间隔和点的长度
        paintInit.setPathEffect(effectsInit);
        paintInit.setStyle(Paint.Style.STROKE);
        paintInit.setAntiAlias(true);
        paintInit.setStrokeWidth(2);
        //绘制x轴
        mpath.moveTo(xLineXStartCoord + DisplayUtil.dip2px(getContext(), 3), yLineYStartCoord);
        // mpath is empty here on every draw because the grid loop below resets it on its final
        // pass and draws nothing after that reset.
        mpath.lineTo(xLineXEndCoord * mScaleFactor, yLineYStartCoord);
        canvas.drawPath(mpath, paintInit);

        //y刻度的间隔
        yStep = yLineLength / yLineYSplit;
        // Grid lines step up from the baseline; e.g. baseline 328 and 6 bands give yStep 54 and
        // lines at 274, 220, 166, 112 and 58, after which startY ends at the 3dp floor and later
        // tops the marker line.
        int startY = yLineYStartCoord;//起始点 x轴数值
        for (int i = 0; i < yLineYSplit; i++) {
            mpath.reset();
            // The last pass draws no line and leaves startY at the floor, so the marker line
            // reaches the top of the chart.
            if (i == yLineYSplit - 1) {
                startY = minYlimit;
            } else {
                startY -= yStep;
            }
            //画辅助线-X轴线
            if (i != yLineYSplit - 1) {
                mpath.moveTo(DisplayUtil.dip2px(getContext(), 3), startY);
                mpath.lineTo(xLineXEndCoord * mScaleFactor, startY);
                canvas.drawPath(mpath, paintInit);
            }
        }

        // Labels and points share the offset 3dp + 6dp + xStartCoord, so label i lines up with the
        // first slots.
        int rightX = DisplayUtil.dip2px(getContext(), 3);
        if (stringsX != null) {
            for (int i = 0; i < stringsX.size(); i++) {
                paint.setColor(getResources().getColor(R.color.texthintcolor));
                paint.setTextAlign(Paint.Align.CENTER);
                String title = stringsX.get(i);
                // A label with a line break is drawn as a StaticLayout placed higher up, at 4.5
                // text heights above the bottom; a plain label is drawn half a text height above
                // it.
                if (title.contains("\n")) {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(getResources().getColor(R.color.texthintcolor));
                    textPaint.setAntiAlias(true);//抗锯齿
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 10));
                    textPaint.setTypeface(font_2);
                    textPaint.setStyle(Paint.Style.FILL);
                    StaticLayout myStaticLayout = new StaticLayout(title, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    canvas.save();
                    //每个日期之间的间隔
                    int unit = (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / Math.max(1, stringsX.size() - 1);
                    // Integer label spacing: usable width 924 and 13 labels give 924 / 12 = 77px
                    // between label origins.
                    canvas.translate(rightX + unit * i + DisplayUtil.dip2px(getContext(), 6) + xStartCoord, height - texthigh * 4.5f);
                    myStaticLayout.draw(canvas);
                    canvas.restore();
                } else {
                    float fbit = 0;
                    //每个日期之间的间隔
                    if (stringsX.contains("1")) {//月/年
                        // With numeric month labels and an even slot count, one slot width is
                        // taken off the usable width before the labels are spread over it.
                        if (countX % 2 == 0) {
                            fbit = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / (countX - 1);
                        }
                    }
                    // Float spacing; e.g. usable 924 and 12 labels give 84px apart.
                    float unit = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2 - fbit) / (stringsX.size() - 1);
                    canvas.drawText(title, rightX + unit * i + DisplayUtil.dip2px(getContext(), 6) + xStartCoord, height - texthigh * 0.5f, paint);
                }
            }
        }
        paint.setTypeface(font_2);
        if (lineInfos != null && lineInfos.size() > 0) {
            maps1 = new ArrayList<>();
            maps2 = new ArrayList<>();
            //每个日期之间的间隔
            if (endTime == startTime) {//只有年
                // For a year or a timestamp range, countX - 1 gaps span the usable width, so the
                // first slot sits at the left end and the last at the right end; e.g. 924 / 11 =
                // 84px for 12 months.
                stepX = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / (countX - 1);
            } else {
                if (startTime > dayInterval) {
                    stepX = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / (countX - 1);
                } else {
                    // For a small-number range the width is split into countX gaps, so slot countX
                    // - 1 stops one gap short of the right end.
                    stepX = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / countX;
                }
            }
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);
                List<Point> points = new ArrayList<>();

                if (lineInfo.getDatasForGraphResult() != null) {
                    if (lineInfo.getDatasForGraphResult().getDatas() != null) {
                        // -1 means no previous point yet, so the first point of a run draws no
                        // connecting line.
                        int lastx = -1;
                        int lastY = -1;
                        int y;
                        for (int j = 0; j < lineInfo.getDatasForGraphResult().getDatas().size(); j++) {
                            int sleepIndex = 0;//一个日或一个月的索引
                            try {
                                // An entry without a date is drawn at slot 0 but gets no map entry
                                // and cannot move the marker.
                                if (lineInfo.getDatasForGraphResult().getDatas().get(j).getDate() == null || "".equals(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate())) {
                                    sleepIndex = 0;//无睡眠数据钉在x轴首位，不影响其他数据
                                } else {
                                    if (lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().contains("-")) {
                                        if (lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().length() > 7) {//传递时间为“年月日”
                                            Date date = dateFormatter.parse(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate());//yyyy-mm-dd
                                            // With startTime 0 the slot is taken from characters
                                            // 11 to 13 of the date string, the hour field of a
                                            // "yyyy-MM-dd HH" style value; the parsed date is not
                                            // used for it.
                                            if (startTime == 0) {
                                                sleepIndex = Integer.valueOf(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().substring(11, 13).trim());
                                            } else {//每天的索引
                                                // Whole days from startTime, rounded because a day
                                                // across a clock change is 23 or 25 hours; dates
                                                // before startTime give negative slots.
                                                sleepIndex = (int) Math.round((double) (date.getTime() - startTime) / dayInterval);
                                            }
                                        } else {//传递时间为“年月”
                                            // A "yyyy-MM" value gives a month slot counted from
                                            // January of the startTime year.
                                            String[] split = lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().split("-");
                                            if (Integer.valueOf(split[0]) == startTime && startTime == endTime) {//同年时
                                                sleepIndex = Integer.valueOf(split[1]) - 1;
                                            } else {
                                                // Earlier years give negative slots: an entry from
                                                // the year before startTime in month 11 gets 10 - 1
                                                // × 12 = -2.
                                                sleepIndex = (int) (Integer.valueOf(split[1]) - 1 - (startTime - Integer.valueOf(split[0])) * 12);
                                            }
                                        }
                                    } else {
                                        // A value without "-" is a plain number such as an hour,
                                        // and its slot is that number minus startTime.
                                        sleepIndex = (int) (Integer.valueOf(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate()) - startTime);//每小时圆点数量
                                    }

                                    // Unless the marker is held, it moves to the selected slot, or
                                    // else to each later in-range slot that fits the usable width,
                                    // so with no selection it ends on the highest such slot.
                                    if (moveRange <= sleepIndex && sleepIndex <= countX) {
                                        if (!pressed && sleepIndex * stepX <= (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2)) {
                                            moveRange = selectIndex < 0 ? sleepIndex : selectIndex;
                                        }
                                    }
                                    // Only series 0 fills maps1; series 1, 2 and any later ones
                                    // all go into maps2.
                                    HashMap<Integer, Integer> map = new HashMap<>();
                                    map.put(sleepIndex, j);
                                    if (i == 0) {
                                        maps1.add(map);
                                    } else {
                                        maps2.add(map);
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Slot centre: 9dp past the inset plus slot × stepX, the same centre
                            // the marker uses.
                            int x = xStartCoord + DisplayUtil.dip2px(getContext(), 9) + (int) (sleepIndex * stepX);
                            // A value of -1 ends the current run, so the next point starts a new
                            // segment with no line across the gap.
                            if (lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() == -1) {//针对无数据显示断点
                                lastY = -1;//上一个点
                            } else {
                                if (lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() > lineInfo.getMaxValue()) {//数值超范围时调整y坐标位置
                                    // A value more than one band above max is pinned near the top;
                                    // a smaller overshoot is scaled over a range stretched by one
                                    // band so it lands above the top gridline.
                                    if (lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() - (lineInfo.getMaxValue() - lineInfo.getMinValue()) / (yLineYSplit - 1) > lineInfo.getMaxValue()) {
                                        y = minYlimit + unitTextHigh + DisplayUtil.dip2px(getContext(), 6);
                                    } else {
                                        y = (int) (0 + (yLineYStartCoord - ((lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() - lineInfo.getMinValue()) / ((lineInfo.getMaxValue() - lineInfo.getMinValue()) + (lineInfo.getMaxValue() - lineInfo.getMinValue()) / (yLineYSplit - 1))) * yLineLength));
                                    }
                                } else {
                                    // Exactly max lands on the uppermost drawn gridline.
                                    if (lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() == lineInfo.getMaxValue()) {
                                        y = yLineYStartCoord - yStep * (yLineYSplit - 1);//y轴向上
                                    } else {
                                        // min maps to the baseline and max to about yLineLength -
                                        // yStep above it, the top gridline, leaving the top band
                                        // free for overshoot.
                                        y = (int) (0 + (yLineYStartCoord - ((lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()) * (yLineLength - yStep))));
                                    }
                                }
                                //绘制之前点,二者连接成线
                                if (lastx != -1 && lastY != -1) {
                                    paint.setColor(getResources().getColor(lineInfo.getLineColor()));
                                    paint.setStrokeWidth(7f);
                                    // Series index 2 is drawn dashed through BmiPath, which keeps
                                    // growing across segments and draws until setLineInfos resets
                                    // it, so earlier segments are drawn again with each new one.
                                    if (i == 2) {
                                        Paint paintLine = new Paint();
                                        PathEffect effects = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);// 设置虚线的间隔和点的长度
                                        paintLine.setPathEffect(effects);
                                        paintLine.setStyle(Paint.Style.STROKE);
                                        paintLine.setAntiAlias(true);
                                        paintLine.setColor(getResources().getColor(lineInfo.getLineColor()));
                                        paintLine.setStrokeWidth(7f);
                                        BmiPath.moveTo(lastx, lastY);
                                        BmiPath.lineTo(x, y);
                                        canvas.drawPath(BmiPath, paintLine);
                                    } else {
                                        canvas.drawLine(lastx, lastY, x, y, paint);
                                    }
                                }
                                points.add(new Point(x, y));
                                lastx = x;
                                lastY = y;
                            }
                        }
                        if (points.size() > 0) {
                            for (Point point : points) {
                                Paint paint1 = new Paint();
                                paint1.setColor(getResources().getColor(R.color.app_theme_white));
                                canvas.drawCircle(point.x, point.y, DisplayUtil.dip2px(getContext(), 5), paint1);
                                // Points get a white 5dp disc with a 3dp centre in the line
                                // colour; series with more than 31 entries keep the centre white.
                                if (lineInfo.getDatasForGraphResult().getDatas().size() <= 31) {
                                    //每个图至多值绘制到 数据集合长度31
                                    paint1.setColor(getResources().getColor(lineInfo.getLineColor()));//内圈点颜色
                                }
                                canvas.drawCircle(point.x, point.y, DisplayUtil.dip2px(getContext(), 3), paint1);
                            }
                        }
                    }
                    // The target line is drawn only when strictly between min and max, using the
                    // same mapping as in-range values.
                    if (Target && lineInfo.getDatasForGraphResult().getTarget() > lineInfo.getMinValue() && lineInfo.getDatasForGraphResult().getTarget() < lineInfo.getMaxValue()) {
                        int y = (int) (yLineYStartCoord - (lineInfo.getDatasForGraphResult().getTarget() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()) * (yLineLength - yStep));
                        paint.setColor(getResources().getColor(targetColor));
                        canvas.drawLine(xLineXStartCoord, y, xLineXEndCoord * mScaleFactor, y, paint);
                    }
                } else {
                    lineInfo.getPoints();
                }
            }
            // A selection applies to one draw only; later draws go back to auto-advancing from
            // wherever moveRange now is.
            selectIndex = -1;
        }

        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_red));
        if (lineInfos != null && lineInfos.size() > 0) {
            // The marker is placed from series 0, or with exactly two series from whichever of
            // them has entries; otherwise the previous marker position is kept.
            if (lineInfos.size() == 2 || (lineInfos.get(0).getDatasForGraphResult() == null || lineInfos.get(0).getDatasForGraphResult().getDatas() == null)) {
                if (lineInfos != null && lineInfos.size() == 2) {
                    if (lineInfos.get(0).getDatasForGraphResult() != null && lineInfos.get(0).getDatasForGraphResult().getDatas() != null
                            && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0) {
                        BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                        BitmapHeight = DisplayUtil.dip2px(getContext(), 9);
                        defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2;//item各个item间距9dp 起画点
                        // bitmapX is the marker's left edge, half its width left of the slot
                        // centre at xStartCoord + 9dp + stepX × moveRange.
                        bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2 + stepX * moveRange);
                    } else if (lineInfos.get(1).getDatasForGraphResult() != null && lineInfos.get(1).getDatasForGraphResult().getDatas() != null
                            && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > 0) {
                        BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                        BitmapHeight = DisplayUtil.dip2px(getContext(), 9);
                        defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2;//item各个item间距9dp 起画点
                        bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2 + stepX * moveRange);
                    }
                }
            } else {
                if (lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0) {
                    BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                    BitmapHeight = DisplayUtil.dip2px(getContext(), 9);
                    defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2;//item各个item间距9dp 起画点
                    bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2 + stepX * moveRange);
                }
            }

            //x小于0不绘制位置图标
            if (moveRange >= 0 && (lineInfos != null && lineInfos.size() > 0)) {
                paint.setStrokeWidth(1.5f);
                // The marker is a vertical red line from the chart top (startY) to 5dp below the
                // axis, with a filled circle hanging below that point.
                canvas.drawLine(bitmapX + BitmapWidth / 2, startY, bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5), paint);
                paint.setStyle(Paint.Style.FILL);
                if (lineInfos != null && lineInfos.size() > 0) {
                    if (lineInfos.size() == 2 || (lineInfos.get(0).getDatasForGraphResult() == null || lineInfos.get(0).getDatasForGraphResult().getDatas() == null || lineInfos.get(0).getDatasForGraphResult().getDatas().size() <= 0)) {
                        if (lineInfos != null && lineInfos.size() == 2) {
                            if (lineInfos.get(0).getDatasForGraphResult() != null && lineInfos.get(0).getDatasForGraphResult().getDatas() != null
                                    && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0) {
                                canvas.drawCircle((bitmapX + BitmapWidth / 2), yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, (BitmapWidth / 2), paint);
                            } else if (lineInfos.get(1).getDatasForGraphResult() != null && lineInfos.get(1).getDatasForGraphResult().getDatas() != null
                                    && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > 0) {
                                canvas.drawCircle((bitmapX + BitmapWidth / 2), yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, (BitmapWidth / 2), paint);
                            }
                        }
                    } else {
                        canvas.drawCircle((bitmapX + BitmapWidth / 2), yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, (BitmapWidth / 2), paint);
                    }
                }
            }

            // Fires on every draw that built a non-empty map, not only when the data changes.
            if (mOnDataChangeListener != null) {
                if (maps1 != null && maps1.size() > 0) {
                    mOnDataChangeListener.doData(maps1, maps2, moveRange);
                } else if (maps2 != null && maps2.size() > 0) {
                    mOnDataChangeListener.doData(maps1, maps2, moveRange);
                }
            }
        } else {
            // With no series the marker still draws at slot moveRange, using the stepX and marker
            // size left by earlier draws (zero before any data was drawn).
            bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2 + stepX * moveRange);
            paint.setStrokeWidth(1.5f);
            canvas.drawLine(bitmapX + BitmapWidth / 2, startY, bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((bitmapX + BitmapWidth / 2), yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, (BitmapWidth / 2), paint);
        }
    }
    private OnDataChangeListener mOnDataChangeListener;

    /**
     * maps1 and maps2 hold {slot: entry index} maps for series 0 and for the later series; count
     * is the marker's slot.
     */
    public interface OnDataChangeListener {
        void doData(List<HashMap<Integer, Integer>> maps1, List<HashMap<Integer, Integer>> maps2, int count);
    }

    /**
     * Chooses 8 grid bands instead of 6 on the next draw; it does not request a redraw itself.
     */
    public void bloodChart(boolean bloodchart) {
        this.bloodchart = bloodchart;
    }

    /**
     * Returns true for every event it handles so the view keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Any event with two pointers goes only to the pinch detector, so a drag and a pinch never
        // run together.
        if (event.getPointerCount() == 2) {
            return mScaleGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // 获取导致事件发生的pointer index
        final int pointerIndex = event.getActionIndex();
        // 获取pointer id
        final int pointerId = event.getPointerId(pointerIndex);
        int index = 0;
        int x = 0;
        int y = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                // The marker's hit box reaches 20dp beyond the circle on each side and from 20dp
                // above the axis to 20dp below the circle.
                if (bitmapX - DisplayUtil.dip2px(getContext(), 20) < x && x < bitmapX + BitmapWidth + DisplayUtil.dip2px(getContext(), 20)
                        && yLineYStartCoord - DisplayUtil.dip2px(getContext(), 20) < y && y < yLineYStartCoord + DisplayUtil.dip2px(getContext(), 20) + BitmapHeight) {
                    pressed = true;//每次只画一张位置图标 第一次点中才给true
                    pressedX = x;
                    invalidate();
                } else {
                    pressed = false;
                    // Raw screen x is stored because panning moves the view itself, which would
                    // shift view-relative coordinates under the finger.
                    if (mScaleFactor > 1.f) {//放大了才能移动
                        markX = (int) event.getRawX();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动
                if (pressed) {
                    // Slot from finger x: with 3dp = 6px and a marker 18px wide the offset is 6 +
                    // 5 - 9 = 2, so x = 300 and stepX = 84 give (298 / 84) truncated = slot 3.
                    deltaX = (int) (event.getX() - 0 - (xLineXStartCoord + DisplayUtil.dip2px(getContext(), 3) + 5 - BitmapWidth / 2));
                    index = (int) (deltaX / stepX);
                    moveRange = index;
                    // Only in-range slots redraw at once; out-of-range values are clamped to 0 or
                    // to the last entry of series 0 and appear on the redraw at ACTION_UP.
                    if (index >= 0 && index < countX) {
                        invalidate();
                    } else {
                        if (index < 0) {//不能越界
                            moveRange = 0;
                        }
                        if (lineInfos != null && lineInfos.size() > 0) {
                            if (moveRange >= lineInfos.get(0).getDatasForGraphResult().getDatas().size()) {//不能越界
                                moveRange = lineInfos.get(0).getDatasForGraphResult().getDatas().size() - 1;
                            }
                        }
                    }
                } else {
                    // When zoomed, the view shifts by the raw finger delta only while its left
                    // edge stays at or left of localX and its right edge at or right of localX
                    // plus its width.
                    if (mScaleFactor > 1.f) {
                        int xMove = (int) event.getRawX() - markX;
                        int left = xMove + getLeft();
                        int right = xMove + getRight();
                        int top = getTop();
                        int bottom = getBottom();
                        if (left <= localX && localX + getMeasuredWidth() <= right) {
                            layout(left, top, right, bottom);
                        }
                        markX = (int) event.getRawX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger clamps a negative slot and redraws, which shows any clamp
                // made during the drag.
                if (moveRange < 0) {
                    moveRange = 0;
                }
                invalidate();
                break;
        }
        return true;
    }

    public class ScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each event scales by the span ratio times 0.95, so holding the fingers still shrinks
            // the zoom by 5% per event.
            float factor = detector.getCurrentSpanX() / detector.getPreviousSpanX() * 0.95f;
            mScaleFactor *= factor;

            // The cap uses integer division: 12 slots allow 6x, 7 slots allow 3x, and fewer than 4
            // slots hold the zoom at 1.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, countX / 2));
            int newWidth = (int) ((width - rightTextWidth) * mScaleFactor);
            int newHeight = getHeight();
            int left = getLeft();
            int top = getTop();
            int right = newWidth + left;
            // If the wider view's right edge would fall short of localX plus its width, the view
            // is shifted so its right edge sits exactly there.
            if (right < localX + getMeasuredWidth()) {
                left = left - right + localX + getMeasuredWidth();
                right = localX + getMeasuredWidth();
            }
            layout(left, top, right, newHeight + top);
            // Returning true makes the detector measure the next ratio from this event's span.
            return true;
        }

        /**
         * Accepting every pinch start lets onScale receive the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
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
     * New series drop the held-marker state and the dashed path, put the marker back at slot 0 and
     * clear the maps before the redraw; postInvalidate can be called from a non-UI thread.
     */
    public void setLineInfos(List<LineInfo> lineInfos) {
        this.lineInfos = lineInfos;
        pressed = false;
        BmiPath.reset();
        moveRange = 0;
        maps1 = new ArrayList<>();
        maps2 = new ArrayList<>();
        postInvalidate();
    }

    /**
     * Takes effect on the next draw, which moves the marker there and then clears it; this call
     * does not redraw.
     */
    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        postInvalidate();
    }

    public void setValuseY(List<Integer> valuseY) {
        ValuseY = valuseY;
        postInvalidate();
    }

    public void setStringsX(List<String> stringsX) {
        this.stringsX = stringsX;
        postInvalidate();
    }

    /**
     * Stored only; the target line appears at the next redraw if it falls strictly between a
     * series' min and max.
     */
    public void setTarget(int colorTarget, boolean target) {
        targetColor = colorTarget;
        Target = target;
    }

    public void setWss(int sleep, int wake, int sun) {
        this.sleep = sleep;
        this.wake = wake;
        this.sun = sun;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Read by onDraw as a millisecond timestamp when above one day, as 0 for hour-in-date slots,
     * or as a year or plain number; no redraw is requested.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setActualStartPoint(int actualStartPoint) {
        this.actualStartPoint = actualStartPoint;
    }

    /**
     * The listener is called from onDraw, so it runs on the drawing thread on every draw that
     * produced maps.
     */
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
