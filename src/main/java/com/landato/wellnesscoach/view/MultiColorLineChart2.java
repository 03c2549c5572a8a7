/*
 * Draws one or more coloured line series on a dashed value grid, with optional left and right axis
 * labels, x-axis labels, an optional target line and a red marker that selects one x slot. Callers
 * set ranges, units, times and labels, then call setLineInfos, which resets the selection and asks
 * for a redraw. onDraw first works out the axis geometry. It then maps each entry's date string to
 * an integer slot px, places and joins the points, and reports the values found at the selected
 * slot, moveRange, through OnNewDataChangeListener. onTouchEvent reads bitmapX, stepX and countX
 * from the last draw, so dragging the marker only works after at least one completed onDraw.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MultiColorLineChart2 extends View {

    int actualStartPoint;
    Paint paint;
    private List<LineInfo> lineInfos;
    private int height;
    private int width;
    private CharInfo charInfo;
    int xStartCoord = 0;
    int yLineLength;
    int yLineYStartCoord;
    Path mpath;
    int xLineLength;
    int xLineXStartCoord;
    int xLineXEndCoord;


    private String unit = "";
    private String LeftUnit = "";
    private String RightUnit = "";

    int deltaX;
    int defaltBitmapx;
    Path BmiPath;
    int markX;
    /**
     * First month of the range. The "yyyy-MM" slot formulas in onDraw subtract it, so it must be
     * set to match startTime before drawing.
     */
    int firstMonth;
    /**
     * Value covered by one grid band on the left axis. It equals leftDefaletAverage times
     * CurrentScaleY, so pinching widens or narrows each band.
     */
    float leftAverage;
    /**
     * Unscaled band size, (max - min) / 5. For example, setLeftVale(40, 90) gives 10.
     */
    float leftDefaletAverage;
    float rightDefaletAverage;

    int rightMax;
    int rightMin;
    float rightAverage;
    /**
     * Together with weigthMin, this is the value range that maps the target line onto the grid
     * height. setLeftVale, setRightVale and the pinch listener recompute it.
     */
    int weightMax;
    int rightTextWidth;
    int weigthMin;

    int sleep, wake;
    int sun;
    double targetValue;
    boolean Target;
    boolean bloodchart;
    /**
     * A value below 0 means no external selection. Any other value is applied once during the next
     * draw that has series, then reset to -1.
     */
    int selectIndex = -1;
    /**
     * Left edge of the marker dot; its centre is bitmapX + BitmapWidth / 2. Both onDraw and the
     * ACTION_DOWN hit test use it.
     */
    int bitmapX;

    int localX;
    List<String> stringsX;
    int BitmapWidth;
    private ScaleChangeListener mScalelistener;
    private long startTime, endTime;
    private int pressedX;
    /**
     * Set when a touch lands on the marker. While it is true, onDraw stops moving moveRange
     * forward, so the dragged position stays. ACTION_UP leaves it as is; only the next ACTION_DOWN
     * or setLineInfos clears it.
     */
    boolean pressed = false;
    private int unitTextHigh;
    private int texthigh;

    /**
     * One sixth of yLineLength. The target line and points use it to keep a top band free of
     * in-range values.
     */
    int yStep;

    SimpleDateFormat dateFormatter;

    public MultiColorLineChart2(Context context) {
        super(context);

        init();
    }


    public MultiColorLineChart2(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MultiColorLineChart2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Every constructor runs this to set up paint, paths, font and formatter.
     */
    private void init() {
        mpath = new Path();
        paint = new Paint();
        BmiPath = new Path();
        // Horizontal margin that bounds how far the zoomed view may be panned in onTouchEvent.
        localX = DisplayUtil.dip2px(getContext(), 16);
        font_2 = ResourcesCompat.getFont(getContext(), R.font.nunitosans_regular);
        // Parses full "yyyy-MM-dd" entry dates into day offsets from startTime. The locale comes
        // from the app's helper.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(getContext()));
    }


    /**
     * Uses the spec size when it is EXACTLY; otherwise it falls back to the current size plus
     * padding. It then derives the grid height that onDraw treats as the unzoomed plot area.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heientSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getPaddingLeft() + getWidth() + getPaddingRight();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heientSize;
        } else {
            height = getPaddingTop() + getHeight() + getPaddingBottom();
        }
        // Leaves 36dp at the bottom for x labels. For example, at 2 px/dp a 300 px view gives
        // chartheight 228.
        chartheight = height-DisplayUtil.dip2px(getContext(), 36);

        // Default pixel gap between grid lines, based on six levels. With chartheight 228 this is
        // 38 px.
        defaltstepy = chartheight /defaltySpliteNum ;
        setMeasuredDimension(width, height);

    }

    /**
     * Plot height without the label strip. onDraw never lets the y baseline rise above it.
     */
    float chartheight ;

    int leftMax;
    int leftMin;
    int ySpliteNum;
    /**
     * Slot index currently under the marker. onDraw moves it forward to the newest in-range point,
     * a drag sets it directly, and setLineInfos resets it to 0.
     */
    int moveRange = 0;
    Typeface font_2;

    /**
     * Draws in a fixed order: geometry, then baseline, axis labels, grid, x labels and target
     * line. A clip is then set, and the series and marker are drawn inside it. Later steps read
     * values the earlier ones compute, such as xLineLength, yLineYStartCoord, y and stepX.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTypeface(font_2);
        paint.setStyle(Paint.Style.FILL);

        ySpliteNum = 6;
        getResources().getConfiguration().locale.getLanguage();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);

        paint.setTextSize(DisplayUtil.sp2px(getContext(), 10));
        texthigh = DisplayUtil.dip2px(getContext(), 6);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.texthintcolor));

        // Reserves room for the widest axis label. If either unit contains the st string, labels
        // look like "88:88"; otherwise they look like "8888".
        Rect readBounds = new Rect();
        if (LeftUnit.contains(getResources().getString(R.string.st)) || RightUnit.contains(getResources().getString(R.string.st)))
            paint.getTextBounds("88:88", 0, 5, readBounds);
        else
            paint.getTextBounds("8888", 0, 4, readBounds);

        // The plot starts one label width plus 4dp from the left. The same gap is mirrored on the
        // right for the right axis labels.
        xLineXStartCoord = (int) (readBounds.width() + DisplayUtil.dip2px(getContext(), 4));
        xStartCoord = (int) (readBounds.width() + DisplayUtil.dip2px(getContext(), 4));
        xLineXEndCoord = width - xLineXStartCoord;
        // Horizontal zoom stretches the usable x span. At factor 1 it is the width between the two
        // label gutters.
        xLineLength = (int) ((xLineXEndCoord - xLineXStartCoord) * mScaleXFactor);
        // Text is right-aligned, so right axis labels end one label width past the plot edge.
        int rightTextX = (int) (xLineXEndCoord + readBounds.width() + DisplayUtil.dip2px(getContext(), 2));

        // Pixel y of the value baseline. With texthigh 6dp, height - 36dp equals chartheight
        // before scaling.
        yLineYStartCoord = (int) ((height - texthigh * 6) * mScaleYFactor);

        // Clamps the baseline to at least chartheight and raises mScaleYFactor by the same ratio.
        // For example, factor 0.5 with chartheight 228 gives 114, so the factor becomes 0.5 * 228
        // / 114 = 1.0 and the baseline becomes 228.
        if (yLineYStartCoord < chartheight) {
            mScaleYFactor = mScaleYFactor * chartheight / (float) yLineYStartCoord;
            yLineYStartCoord = (int) chartheight;
        }
        int marginTop = DisplayUtil.dip2px(getContext(), 3);
        // yLineLength is the baseline y itself, measured from the top of the view. Only a baseline
        // at or above the 3dp margin falls back to the scaled margin.
        yLineLength = yLineYStartCoord - marginTop > 0 ? yLineYStartCoord : (int) (marginTop * mScaleYFactor);


        // Number of x slots. Equal times give 12 monthly slots. A startTime larger than one day is
        // treated as epoch milliseconds, so six days apart gives 7 slots. Otherwise the raw
        // difference is used, as with hour counts.
        if (endTime == startTime)
            countX = 12;
        else {
            if (startTime > dayInterval)
            countX = (int) ((endTime - startTime) / dayInterval + 1);
            else countX = (int) ((endTime - startTime) );
        }

        // An "0h" label means hourly slots from 0h to 24h, which is 25 positions.
        if (stringsX != null && stringsX.contains("0h"))
            countX = 25;
        //画X轴
        paint.setStrokeWidth(2.5f);

            Paint lineWhitePaint = new Paint();
            lineWhitePaint.setColor(getResources().getColor(R.color.texthintcolor));
            //画虚线

            DashPathEffect pathEffect = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);
            lineWhitePaint.setPathEffect(pathEffect);
            lineWhitePaint.setStyle(Paint.Style.STROKE);
        lineWhitePaint.setAntiAlias(true);
            lineWhitePaint.setStrokeWidth(2);
            // Dashed baseline at the scaled y, starting 3dp into the plot.
            mpath.moveTo(xLineXStartCoord + DisplayUtil.dip2px(getContext(), 3), yLineYStartCoord * mScaleYFactor);
            mpath.lineTo(xLineXEndCoord * mScaleXFactor, yLineYStartCoord * mScaleYFactor);
            canvas.drawPath(mpath, lineWhitePaint);


        // Draws the lowest left value at the baseline only when the range is non-negative and a
        // unit is set.
        if (leftMin >= 0 && leftMax > 0 && !"".equals(LeftUnit)) {
            float value = new BigDecimal(leftMin).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (LeftUnit.contains(getResources().getString(R.string.st))) {
                // Units containing the st string are shown as value / 14 and the remainder. For
                // example, 150 becomes "10:10.0". Above a 1.5 zoom factor, the value is divided by
                // the factor and drawn at the unscaled baseline.
                if (mScaleYFactor > 1.5)
                    canvas.drawText((int) (value / mScaleYFactor) / 14 + ":" + (value / mScaleYFactor - (int) (value / mScaleYFactor) / 14 * 14), readBounds.width() + DisplayUtil.dip2px(getContext(), 2), yLineYStartCoord + readBounds.height() / 2, paint);
                else
                    canvas.drawText((int) value / 14 + ":" + (value - (int) value / 14 * 14), readBounds.width() + DisplayUtil.dip2px(getContext(), 2), (yLineYStartCoord + readBounds.height() / 2) * mScaleYFactor, paint);
            } else {
                if (mScaleYFactor > 1.5)
                    canvas.drawText(value / mScaleYFactor + "", readBounds.width() + DisplayUtil.dip2px(getContext(), 2), yLineYStartCoord + readBounds.height() / 2, paint);
                else
                    canvas.drawText(value + "", readBounds.width() + DisplayUtil.dip2px(getContext(), 2), (yLineYStartCoord + readBounds.height() / 2) * mScaleYFactor, paint);
            }

        }

        // Same base label for the right axis, using integer arithmetic on rightMin, so 150 gives
        // "10:10".
        if (rightMin >= 0 && rightMax > 0 && !"".equals(RightUnit)) {
            if (RightUnit.contains(getResources().getString(R.string.st)))
                canvas.drawText(rightMin / 14 + ":" + (rightMin - rightMin / 14 * 14), xLineXEndCoord + readBounds.width() + DisplayUtil.dip2px(getContext(), 2), (yLineYStartCoord + readBounds.height() / 2) * mScaleYFactor, paint);
            else
                canvas.drawText(rightMin + "", xLineXEndCoord + readBounds.width() + DisplayUtil.dip2px(getContext(), 2), (yLineYStartCoord + readBounds.height() / 2) * mScaleYFactor, paint);
        }

        // After the grid loop, y holds the topmost grid level (marginTop). The marker line is
        // drawn down from that level.
        int y = yLineYStartCoord;

        // Number of grid levels that fit. With yLineLength 228 and defaltstepy 38 this is 6. If
        // the result is 0, no levels are drawn and y stays at the baseline.
        ySpliteNum = (int) (yLineLength / defaltstepy);

        yStep = yLineLength / 6;
        for (int i = 0; i < ySpliteNum; i++) {
            mpath.reset();
            //起点坐标
            y = (int) ((i == ySpliteNum - 1 ? marginTop : y - defaltstepy));

            // The top level gets no dashed line and no labels. For six levels, five lines are
            // drawn, at y 190, 152, 114, 76 and 38.
            if (i != ySpliteNum - 1) {
                mpath.moveTo(DisplayUtil.dip2px(getContext(), 3)+readBounds.width() + DisplayUtil.dip2px(getContext(), 2), y);
                mpath.lineTo(xLineXEndCoord * mScaleXFactor,y);
                //画Y轴刻度

                if (leftMin >= 0 && leftMax >= 0 && leftAverage > 0 && !"".equals(LeftUnit)) {
                    // Label for level i is min + band * (i + 1), with the band shrunk by how far
                    // yLineLength exceeds chartheight. For example, min 50 and band 10 give 60.0
                    // and 70.0 at ratio 1, and 55.0 and 60.0 at ratio 2.
                    float value = new BigDecimal(leftMin + leftAverage / (yLineLength / chartheight) * (i + 1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (LeftUnit.contains(getResources().getString(R.string.st)))
                        canvas.drawText((int) value / 14 + ":" + (value - (int) value / 14 * 14), readBounds.width() + DisplayUtil.dip2px(getContext(), 2), readBounds.height() / 2 + y, paint);
                    else
                        canvas.drawText(value + "", readBounds.width() + DisplayUtil.dip2px(getContext(), 2), readBounds.height() / 2 + y, paint);
                }

                if (rightMin >= 0 && rightMax >= 0 && rightAverage > 0 && !"".equals(RightUnit)) {
                    float rightvalue = new BigDecimal(rightMin + rightAverage / (yLineLength / chartheight) * (i + 1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (RightUnit.contains(getResources().getString(R.string.st))) {
                        canvas.drawText((int) rightvalue / 14 + ":" + (rightvalue - (int) rightvalue / 14 * 14), rightTextX, readBounds.height() / 2 + y, paint);
                    } else
                        canvas.drawText(rightvalue + "", rightTextX, readBounds.height() / 2 + y, paint);
                }

                canvas.drawPath(mpath,lineWhitePaint);
            }

        }


        // Left anchor for x labels, 6dp past the left label gutter.
        int startX = readBounds.width() + DisplayUtil.dip2px(getContext(), 2) + DisplayUtil.dip2px(getContext(), 4);
        if (stringsX != null)
            //画X刻度的数据
            for (int i = 0; i < stringsX.size(); i++) {
                paint.setColor(getResources().getColor(R.color.texthintcolor));
                paint.setTextAlign(Paint.Align.CENTER);


                String label = stringsX.get(i);
                // Labels containing a line break are laid out with StaticLayout so each line
                // stacks, placed 4.5 text heights above the bottom.
                if (label.contains("\n")) {

                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(getResources().getColor(R.color.texthintcolor));
                    textPaint.setAntiAlias(true);
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 10));

                    textPaint.setTypeface(font_2);
                    textPaint.setStyle(Paint.Style.FILL);

                    StaticLayout textLayout = new StaticLayout(label, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                    canvas.save();
                    // The spacing uses integer division, so the span is split into whole pixels.
                    // For example, span 564 with 7 labels gives 94 px apart. max(1, ...) keeps a
                    // single label from dividing by zero.
                    canvas.translate(((xLineLength -DisplayUtil.dip2px(getContext(), 18)) / Math.max(1, stringsX.size() - 1)) * i + (startX) +DisplayUtil.dip2px(getContext(),  6), height - texthigh * (float) 4.5);
                    textLayout.draw(canvas);
                    canvas.restore();
                } else {
                    float xstep=0;
                    // For numeric day labels with an even slot count, one slot width is taken off
                    // the span. For example, 564 / 11 is about 51.3 for 12 slots, so the labels
                    // spread over the remaining width.
                    if (stringsX.contains("1")&&countX%2==0)
                        xstep=(float) (xLineLength -DisplayUtil.dip2px(getContext(), 18))/(countX-1);
                    // Single-line labels are centred on their x, with the baseline half a text
                    // height above the view bottom.
                    canvas.drawText(label, (xLineLength -DisplayUtil.dip2px(getContext(), 18)-xstep) / (stringsX.size() - 1) * i + (startX) + DisplayUtil.dip2px(getContext(), 6), height - texthigh * (float) 0.5, paint);
                }
            }


        paint.setTypeface(font_2);
        // The target line is drawn only when enabled and the weight range is non-negative. Its y
        // uses the same scale as in-range points.
        if (Target && weigthMin >= 0 && weightMax >= 0) {
            // Example: range 50 to 100 and target 75, with yLineLength 228 and yStep 38. y1 is the
            // baseline minus 0.5 * 190, so 95 px up.
            int y1 = (int) (yLineYStartCoord - ((targetValue - weigthMin) / (weightMax - weigthMin)) * (yLineLength-yStep));
            paint.setColor(getResources().getColor(targetColor));
            paint.setStrokeWidth(7);
            canvas.drawLine(xLineXStartCoord, y1, xLineXEndCoord * mScaleXFactor, y1, paint);

            // Rounded tag, 14dp tall, behind the target text in the left gutter, filled with the
            // target colour.
            canvas.drawRoundRect(MTUtils.getValueInDP(getContext(), 1), MTUtils.getValueInDP(getContext(), 7) + y1, xLineXStartCoord + MTUtils.getValueInDP(getContext(), 5), y1 - MTUtils.getValueInDP(getContext(), 7), MTUtils.getValueInDP(getContext(), 2), MTUtils.getValueInDP(getContext(), 2), paint);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_white));
            String text1 = "";
            if (LeftUnit.contains(getResources().getString(R.string.st)) || RightUnit.contains(getResources().getString(R.string.st))) {
                // The target text uses the same quotient-and-remainder-by-14 form as the axis when
                // either unit contains the st string.
                text1 = (int) targetValue / 14 + ":" + String.format("%.1f", (targetValue - (int) targetValue / 14 * 14));
            } else {
                text1 = String.format("%.1f", targetValue);
            }

                canvas.drawText(text1, MTUtils.getValueInDP(getContext(), 5) + (readBounds.width()/2), y1 + readBounds.height() / 2, paint);
        }
        // Everything drawn after this point, series and marker included, is clipped to the plot's
        // horizontal range.
        canvas.clipRect(xStartCoord, 0, xLineXEndCoord, height);

        //线条图标
        if (lineInfos != null && lineInfos.size() > 0) {

            // Pixel width of one slot over the span minus 18dp. For example, 564 / (7 - 1) = 94.
            // When startTime is a small raw count, the span is divided by countX, so 24 hours
            // gives 23.5.
            if (endTime == startTime)
                stepX = (float) (xLineLength - DisplayUtil.dip2px(getContext(),18))/ ( countX - 1);
            else {
                if (startTime > dayInterval)
                    stepX = (float) (xLineLength- DisplayUtil.dip2px(getContext(),18)) / ( countX - 1);
                else
                    stepX =   (float) (xLineLength-DisplayUtil.dip2px(getContext(),18)) / countX;
            }

            // maps1 and maps2 are created by setLineInfos, the only setter for lineInfos, so they
            // exist whenever this branch runs.
            maps1.clear();
            maps2.clear();
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);

                // newMax is min + (max - min) * CurrentScaleY. For example, range 40 to 90 at
                // scale 2 becomes 40 to 140, which squeezes points downward.
                float dValue =(float) (( lineInfo.getMaxValue() - lineInfo.getMinValue()) / 5f);
                float newMax = (float) (lineInfo.getMinValue() + dValue * 5 * CurrentScaleY);

                List<Point> points = new ArrayList<>();

                // -1 means there is no previous point, so the next point starts a new segment
                // instead of joining to one.
                int startPositionX = -1;
                int startPositionY = -1;

                if (lineInfo.getDatasForGraphResult()!=null) {
                    if (lineInfo.getDatasForGraphResult().getDatas()!=null) {
                        for (int j = 0; j < lineInfo.getDatasForGraphResult().getDatas().size(); j++) {

                            int px = 0;
                            try {
                                // Picks how to turn the date into a slot. An empty date gives slot
                                // 0, a plain number gives an offset from startTime, a full date
                                // gives a day offset, and "yyyy-MM" gives a month offset.
                                if (lineInfo.getDatasForGraphResult().getDatas().get(j).getDate() == null || "".equals(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate()))
                                    px = 0;
                                else {
                                    // Dash-free dates are whole numbers, such as hours. The slot
                                    // is the number minus startTime.
                                    if (!lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().contains("-")) {
                                        px = (int) (Integer.valueOf(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate()) - startTime);
                                    } else if (lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().length() > 7) {
                                        // Full dates are parsed with the "yyyy-MM-dd" formatter.
                                        // Only the leading date part is read.
                                        Date date = dateFormatter.parse(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate());
                                        // Day slot is whole days since startTime. For example, a
                                        // date two days after a midnight startTime gives 2. With
                                        // startTime 0, the two characters after index 11 are read
                                        // as the hour instead.
                                        px = (int) (startTime != 0 ? (date.getTime() - startTime) / dayInterval : Integer.valueOf(lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().substring(11, 13).trim()));
                                    } else {
                                        // "yyyy-MM" entries are split into a year and a month, and
                                        // the year is compared with startTime.
                                        String[] strings = lineInfo.getDatasForGraphResult().getDatas().get(j).getDate().split("-");

                                        // For the start year the slot is 12 + month -
                                        // firstMonth.
                                        if (Integer.valueOf(strings[0]) == startTime) {
                                            px = 12 + Integer.valueOf(strings[1]) - firstMonth;
                                        } else {
                                            // Earlier years count back 12 slots per year of
                                            // difference plus one year.
                                            if (Integer.valueOf(strings[0]) < startTime)
                                                px = Integer.valueOf(strings[1]) - (12 * (int) (startTime - Integer.valueOf(strings[0]) + 1)) - firstMonth;
                                            if (Integer.valueOf(strings[0]) > startTime) {
                                                // Later years add 12 slots per year of difference
                                                // plus one year. For example, one year later, month
                                                // 2 and firstMonth 5 give 2 + 24 - 5 = 21.
                                                px = Integer.valueOf(strings[1]) + (12 * (int) (Integer.valueOf(strings[0]) - startTime + 1)) - firstMonth;
                                            }
                                        }
                                    }

                                    Log.w("onDraw: ", selectIndex + "--->" + (moveRange <= px) + "---->" + (px <= countX) + "---->" + !pressed + "---->" + (stepX * px <= (xLineLength - DisplayUtil.dip2px(getContext(), 18))));
                                    // When not dragging, the marker moves forward to any slot at
                                    // or after it that lies within countX and the drawable span.
                                    // An external selectIndex takes precedence. Because entries
                                    // are walked in order, the marker ends on the last such slot.
                                    if (moveRange <= px && px <= countX && !pressed && stepX * px <= (xLineLength -DisplayUtil.dip2px(getContext(),18))) {
                                        if (selectIndex < 0)
                                            moveRange = px;
                                        else moveRange = selectIndex;
                                    }
                                    // Each entry maps a slot to its data index. The first series
                                    // goes to maps1 and all others to maps2. These lists are
                                    // rebuilt on every draw.
                                    HashMap<Integer, Integer> integerIntegerHashMap = new HashMap<>();
                                    integerIntegerHashMap.put(px, j);
                                    if (i == 0) {
                                        maps1.add(integerIntegerHashMap);
                                    } else maps2.add(integerIntegerHashMap);
                                }
                            } catch (ParseException e) {
                                // A date that fails to parse leaves px at 0, so that entry is
                                // still placed at the first slot.
                                e.printStackTrace();
                            }

                            // Slot x is 9dp into the plot plus px slots. For example, px 2 with
                            // stepX 94 is 188 px past that point.
                            int curX = (xStartCoord+DisplayUtil.dip2px(getContext(),9) +  (int) ((px) * stepX));

                            int curY;

                            // A value of -1 marks a gap. The point is skipped and the line breaks
                            // there.
                            if (lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() != -1) {

                                Log.w("onDraw: ", px + "--->" + moveRange);
                                // Values at the selected slot are kept per series, for up to four
                                // series, along with the matching entry. This happens only when a
                                // listener is registered.
                                if (px == moveRange) {

                                    if (null != mOnNewDataChangeListener) {
                                        if (i == 0)
                                            data1 = lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1();
                                        if (i == 1)
                                            data2 = lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1();
                                        if (i == 2)
                                            data3 = lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1();
                                        if (i == 3)
                                            data4 = lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1();
                                        CurrentdataForGraph = lineInfo.getDatasForGraphResult().getDatas().get(j);
                                    }

                                }
                                // On the last series, every point at or before the marker fires
                                // doData. The final call carries the values collected for the
                                // selected slot.
                                if (null != mOnNewDataChangeListener) {
                                    if (i == lineInfos.size() - 1)
                                        if (moveRange >= px)
                                            mOnNewDataChangeListener.doData(data1, data2, data3, data4, CurrentdataForGraph, px);
                                }


                                if (lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() > lineInfo.getMaxValue()) {
                                    // Values above the series max are spaced at one yStep per
                                    // fifth of the range. For example, range 40 to 90 with value
                                    // 100 gives (60 / 10) * 38 = 228 px up.
                                    curY = (int) (yLineYStartCoord - ((lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() - lineInfo.getMinValue()) / ((newMax - lineInfo.getMinValue()) / 5f)) * yStep);

                                } else {
                                    // In-range values fill the height minus one yStep. For
                                    // example, range 40 to 90 with value 65 and yLineLength 228
                                    // gives 0.5 * 190 = 95 px above the baseline.
                                    curY = (int) (yLineYStartCoord - ((lineInfo.getDatasForGraphResult().getDatas().get(j).getValue1() - lineInfo.getMinValue()) / (newMax - lineInfo.getMinValue())) * (yLineLength - yStep));

                                }
                                int scaleX = curX;
                                int scaleY = curY;
                                // Joins this point to the previous one in the series colour with a
                                // 7 px stroke.
                                if (startPositionX != -1 && startPositionY != -1) {
                                    paint.setColor(getResources().getColor(lineInfo.getLineColor()));
                                    paint.setStrokeWidth(7);
                                    canvas.drawLine(startPositionX, startPositionY, scaleX, scaleY, paint);
                                }

                                points.add(new Point(scaleX, scaleY));
                                startPositionX = scaleX;
                                startPositionY = scaleY;
                            } else {

                                // Breaking the chain means the next valid point starts a new
                                // segment.
                                startPositionX = -1;
                                startPositionY = -1;
                            }
                        }
                        if (points.size() > 0) {
                            for (Point point : points) {

                                // Each point gets a 5dp white ring. Series with at most 31 entries
                                // get a 3dp dot in the line colour; longer ones keep a solid white
                                // dot.
                                Paint circlePaint = new Paint();
                                circlePaint.setColor(getResources().getColor(R.color.app_theme_white));
                                canvas.drawCircle(point.x, point.y, DisplayUtil.dip2px(getContext(), 5), circlePaint);

                                if (lineInfo.getDatasForGraphResult().getDatas().size() <= 31)
                                    circlePaint.setColor(getResources().getColor(lineInfo.getLineColor()));
                                canvas.drawCircle(point.x, point.y, DisplayUtil.dip2px(getContext(), 3), circlePaint);
                            }
                        }
                    }
                }
                else lineInfo.getPoints();
            }

            // selectIndex has been consumed by this draw, so later draws place the marker from
            // data again.
            selectIndex = -1;
        }
        Log.w("moveRange: ",moveRange+"");
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_red));

            if (null != lineInfos && lineInfos.size() > 0) {

                // Marker placement needs a non-empty data list in the first series. For exactly
                // two series, the second one is checked if the first is empty.
                if (lineInfos.size() != 2&&null!=lineInfos.get(0).getDatasForGraphResult()&&null!=lineInfos.get(0).getDatasForGraphResult().getDatas()) {
                    if (lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0) {
                        BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                        BitmapHeight = DisplayUtil.dip2px(getContext(), 9);
                        defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth /2 ;
                        // bitmapX centres the dot on the selected slot, using the same xStartCoord
                        // + 9dp + stepX * moveRange formula as the point x.
                        bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth /2 + stepX * moveRange);
                    }}else{
                    if(null!=lineInfos&&lineInfos.size()==2) {
                        if (lineInfos.get(0).getDatasForGraphResult()!=null&&lineInfos.get(0).getDatasForGraphResult().getDatas() != null && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0) {
                                BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                                BitmapHeight = DisplayUtil.dip2px(getContext(), 9);
                                defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth /2 ;
                                bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth /2 + stepX * moveRange);
                        } else if (lineInfos.get(1).getDatasForGraphResult() != null && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > 0) {
                                BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                                BitmapHeight = DisplayUtil.dip2px(getContext(), 9);
                                defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth /2 ;
                                bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth/2 + stepX * moveRange);
                        }
                    }
                }
                // The marker is a vertical line from the top grid level to 5dp below the baseline,
                // with a dot below the baseline.
                if(moveRange >=0 &&null!=lineInfos&&lineInfos.size() > 0) {

                    //绘制竖线
                    paint.setStrokeWidth(1.5f);
                    canvas.drawLine(bitmapX + BitmapWidth /2, y, bitmapX + BitmapWidth/2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5), paint);
                    //绘制点
                    paint.setStyle(Paint.Style.FILL);

                    if (null!=lineInfos && lineInfos.size() > 0) {
                        if (lineInfos.size() != 2&&( lineInfos.get(0).getDatasForGraphResult() != null && lineInfos.get(0).getDatasForGraphResult().getDatas() != null &&lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0))
                            canvas.drawCircle((bitmapX + BitmapWidth / 2) , (yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight/2) , BitmapWidth/2, paint);

                        else if (null!=lineInfos && lineInfos.size() == 2) {
                            if (lineInfos.get(0).getDatasForGraphResult() != null && lineInfos.get(0).getDatasForGraphResult().getDatas() != null && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0)
                                canvas.drawCircle((bitmapX + BitmapWidth / 2) , (yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5)  + BitmapHeight/2), BitmapWidth/2, paint);
                            else if (lineInfos.get(1).getDatasForGraphResult() != null && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > 0)
                                canvas.drawCircle((bitmapX + BitmapWidth / 2) , (yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2), BitmapWidth/2, paint);

                        }
                    }
                }

            }else {

                // With no series, the marker is still drawn at moveRange, using the last stepX and
                // marker size.
                bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9)- BitmapWidth /2 + stepX * moveRange);

                paint.setStrokeWidth(1.5f);
                canvas.drawLine(bitmapX + BitmapWidth /2, y, bitmapX +BitmapWidth /2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5), paint);
                //绘制点
                paint.setStyle(Paint.Style.FILL);

                canvas.drawCircle((bitmapX + BitmapWidth / 2), (yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight/2), BitmapWidth /2, paint);


            }

        }

    private List<Integer> ValuseLeftY;
    private List<Integer> ValuseRightY;
    private double data1;
    private double data2;
    private double data3;
    private double data4;
    private MTDataForGraph CurrentdataForGraph;

    int BitmapHeight;
    private ScaleGestureDetector mScaleGestureDetector = null;

    public void bloodChart(boolean bloodchart) {
        this.bloodchart = bloodchart;
    }

    /**
     * One day in milliseconds. It converts date differences into day slots and tells epoch start
     * times apart from small raw counts.
     */
    long dayInterval = 24 * 60 * 60 * 1000;

    /**
     * Per-draw lists of one-entry maps from slot to data index. maps1 is for the first series and
     * maps2 for the rest.
     */
    List<HashMap<Integer, Integer>> maps1;
    List<HashMap<Integer, Integer>> maps2;
    /**
     * Number of x slots. onDraw recomputes it each frame; it bounds drag indices and the moveRange
     * advance.
     */
    int countX = 12;

    private int unitTextWidth;

    /**
     * Handles single-pointer touches only: starting a drag on the marker, dragging it, or panning
     * a zoomed chart. It returns true for every enabled event so the view keeps receiving the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //如果不可用不做任何响应
        if (!isEnabled())
            return false;

        // 非双指触摸时处理按下、移动、抬起
        if (event.getPointerCount() != 2) {
            // 获取操作类型
            int action = event.getActionMasked();
            // 获取当前手指的 id
            event.getPointerId(event.getActionIndex());

            switch (action) {
                // 按下，只有一根手指
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // The hit box is the marker dot widened by 20dp on each side and spanning 20dp
                    // above the baseline to 20dp below the dot.
                    if (bitmapX - DisplayUtil.dip2px(getContext(), 20) < x && x < bitmapX + BitmapWidth + DisplayUtil.dip2px(getContext(), 20) && yLineYStartCoord - DisplayUtil.dip2px(getContext(), 20) < y && y < yLineYStartCoord + DisplayUtil.dip2px(getContext(), 20) + BitmapHeight) {
                        pressed = true;
                        pressedX = x;

                        invalidate();
                    } else {
                        pressed = false;
                        // A touch off the marker starts a pan, but only when zoomed horizontally.
                        // The raw x is recorded as the reference.
                        if (mScaleXFactor > 1)//地图已经放过，移动地图
                            markX = (int) event.getRawX();
                    }

                    break;
                //这是移动里面的那个时间集合轴
                case MotionEvent.ACTION_MOVE:

                    if (pressed) {
                        float actualX = event.getX();

                        // deltaX is the finger's distance from the first slot's marker position.
                        deltaX = (int) (actualX - (xLineXStartCoord + DisplayUtil.dip2px(getContext(), 3) +5-BitmapWidth/2));

                       // Whole slots under the finger, truncated toward zero. For example, 200 /
                       // 94 gives 2, and -50 / 94 also gives 0.
                       int index = (int) (deltaX / stepX);

                        moveRange=index;

                        // Only in-range indices trigger a redraw. Out-of-range ones are clamped
                        // without one.
                        if (index >= 0 && index < countX) {
                            invalidate();
                        } else {
                            if (index < 0)
                                moveRange = 0;
                            // A high index is clamped to the last entry of the first series' data
                            // list, not to countX.
                            if (null!=lineInfos&&lineInfos.size() > 0 && moveRange >= lineInfos.get(0).getDatasForGraphResult().getDatas().size())
                                moveRange = lineInfos.get(0).getDatasForGraphResult().getDatas().size() - 1;

                        }
                    } else {
                        if (mScaleXFactor > 1) {//地图已经放过，移动地图

                            // Moves the view by the finger's horizontal travel since the last
                            // event. The move is kept only while the view still covers the localX
                            // margin on both sides, so the labels stay inside.
                            int movePointX = (int) (event.getRawX()) - markX;
                            int left = getLeft() + movePointX;
                            int right = getRight() + movePointX;
                            int top = getTop();
                            int bottom = getBottom();
                            //这个判断是防止拉动的时候刻度跑出控件范围
                            if (left <= localX && (localX + getMeasuredWidth()) <= right) {
                                layout(left, top, right, bottom);
                            }
                            markX = (int) event.getRawX();

                        }
                    }
                    break;

                //手指抬起
                case MotionEvent.ACTION_UP:
                    // Ends the drag with moveRange at 0 or more and clears the collected values.
                    // The redraw then gathers them afresh for the final position.
                    if (moveRange < 0)
                        moveRange = 0;

                    data1 = 0;
                    data2 = 0;
                    data3 = 0;
                    data4 = 0;
                    invalidate();
                    break;

                default:
                    break;

            }
        }

        return true;
    }

    /**
     * Pixel width of one slot from the last draw. The touch handler divides by it to map a finger
     * x to a slot.
     */
    float stepX=0;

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
     * Replaces the series and resets selection, drag state and collected values. It creates fresh
     * slot lists and posts a redraw, which can be done off the UI thread.
     */
    public void setLineInfos(List<LineInfo> lineInfos) {
        this.lineInfos = lineInfos;
        pressed = false;
        BmiPath.reset();
        moveRange = 0;
        data1 = 0;
        data2 = 0;
        data3 = 0;
        data4 = 0;
        maps1=new ArrayList<>();
        maps2=new ArrayList<>();
        postInvalidate();
    }


    /**
     * Stores the vertical zoom without redrawing; it takes effect on the next onDraw.
     */
    public void setmScaleYFactor(float mScaleYFactor) {
        this.mScaleYFactor = mScaleYFactor;
    }

    /**
     * Current vertical value zoom, kept between 0.1 and 5. LastScaleY is the base each pinch step
     * multiplies.
     */
    float CurrentScaleY = 1;
    float LastScaleY = 1f;
    int defaltySpliteNum=6;

    /**
     * Pixel gap between grid lines, set in onMeasure from chartheight / defaltySpliteNum.
     */
    float defaltstepy;
    /**
     * 缩放手势的监听器
     */
    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Returning true accepts the pinch so that onScale calls follow.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return true;
        }

        /**
         * Scales the value range from the pinch. The new scale is the gesture factor times the
         * last scale, rounded to one decimal.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Example: last scale 1 and factor 1.23 give 1.2.
            CurrentScaleY = new BigDecimal(detector.getScaleFactor() *LastScaleY).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // A step that would leave the 0.1 to 5 range is dropped, and the previous scale is
            // kept.
            if (CurrentScaleY > 5 || CurrentScaleY < 0.1) {

                CurrentScaleY = LastScaleY;

                return true;
            }
            // Bands are truncated to whole values. For example, 7.5 * 1.2 = 9.0 gives 9.
            leftAverage = (int) (leftDefaletAverage* CurrentScaleY);
            rightAverage = (int) (rightDefaletAverage* CurrentScaleY);
            // The target range follows the left axis unless its unit is "%". Otherwise it follows
            // the right axis, whose max is computed from the unscaled band.
            if (!"%".equals(LeftUnit)) {
                weigthMin = leftMin;
                weightMax = (int) (leftMin + leftAverage * 5);

            } else {
                if (!"%".equals(RightUnit)) {
                    weigthMin = rightMin;
                    weightMax = (int) (rightMin + rightDefaletAverage * 5);

                }
            }

            invalidate();
            LastScaleY = CurrentScaleY;

            // Returning false leaves the event unhandled for the detector, so it keeps
            // accumulating scale instead of resetting.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }



    public void setUnit(String unit) {
        this.unit = unit;
        postInvalidate();
    }

    /**
     * Labels are drawn evenly across the span. "0h" and "1" entries also change countX and the
     * label spacing.
     */
    public void setStringsX(List<String> stringsX) {
        this.stringsX = stringsX;
        postInvalidate();
    }



    float mScaleXFactor = 1.0f;
    float mScaleYFactor = 1.0f;
    private Matrix matrix = new Matrix();

    int targetColor;

    /**
     * Stores the target settings only; the caller must trigger a redraw.
     */
    public void setTarget(int targetColor, boolean target, double targetValue) {
        this.targetColor = targetColor;
        Target = target;
        this.targetValue = targetValue;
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
     * Stored as given. onDraw treats values above one day as epoch milliseconds and other values
     * as a raw base, such as a year or hour.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setFirstMonth(int firstMonth) {
        this.firstMonth = firstMonth;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Together with startTime, this sets countX on the next draw.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setActualStartPoint(int value) {
        this.actualStartPoint = value;
    }

    float[] m = new float[9];

    /**
     * Index 4 of the matrix values is the y scale.
     */
    private float getMatrixScaleY() {
        matrix.getValues(m);
        return m[4];
    }

    /**
     * Band size is a fifth of the range. For example, 0 to 100 gives 20. The target range is taken
     * from these bounds unless RightUnit is "%", so set the unit first.
     */
    public void setRightVale(int min, int max) {
        rightMin = min;
        rightMax = max;
        rightDefaletAverage = (max - min) / 5f;
        rightAverage = (float) (rightDefaletAverage* CurrentScaleY);
        if (!"%".equals(RightUnit)) {
            weigthMin = min;
            weightMax = (int) (min + rightDefaletAverage * 5);

        }
    }

    /**
     * Left counterpart of setRightVale. For example, 40 to 90 gives a band of 10 and a target
     * range of 40 to 90 at scale 1. When both units are not "%", whichever setter runs last
     * decides the target range.
     */
    public void setLeftVale(int min, int max) {
        leftMin = min;
        leftMax = max;
        leftDefaletAverage = (max - min) / 5f;
        leftAverage = (float) (leftDefaletAverage* CurrentScaleY);
        if (!"%".equals(LeftUnit)) {
            weigthMin = min;
            weightMax = (int) (min + leftAverage * 5);

        }

    }

    public List<Integer> getValuseLeftY() {
        return ValuseLeftY;
    }

    public void setValuseLeftY(List<Integer> valuseLeftY) {
        ValuseLeftY = valuseLeftY;
    }

    public List<Integer> getValuseRightY() {
        return ValuseRightY;
    }

    public void setValuseRightY(List<Integer> valuseRightY) {
        ValuseRightY = valuseRightY;
    }

    public String getLeftUnit() {
        return LeftUnit;
    }

    /**
     * Controls the left label format and the "%" check in setLeftVale and the pinch listener. It
     * does not redraw.
     */
    public void setLeftUnit(String leftUnit) {
        LeftUnit = leftUnit;
    }

    public String getRightUnit() {
        return RightUnit;
    }

    public void setRightUnit(String rightUnit) {
        RightUnit = rightUnit;
    }

    /**
     * Sets both fields so the next pinch starts from this scale.
     */
    public void setCurrentScaleY(float currentScaleY) {
        this.CurrentScaleY = currentScaleY;
        this.LastScaleY = currentScaleY;
    }

    /**
     * Takes effect on the next draw with series; onDraw then resets it.
     */
    public void setSelectIndex(int selectIndex) {
        Log.w("setSelectIndex: ",selectIndex+"");
        this.selectIndex = selectIndex;
    }

    /**
     * Receives the values of up to four series at the marker slot, the matching entry and the slot
     * index. onDraw calls it during each draw.
     */
    public interface OnNewDataChangeListener {
        void doData(double data1, double data2, double data3, double data4, MTDataForGraph CurrentdataForGraph, int index);
    }

    private OnNewDataChangeListener mOnNewDataChangeListener;

    /**
     * Callback shape for the per-draw slot-to-index lists of the first series and the other
     * series.
     */
    public interface OnDataChangeListener {
        void doData(List<HashMap<Integer, Integer>> map1, List<HashMap<Integer, Integer>> map2, int index);
    }

    private OnDataChangeListener mOnDataChangeListener;


    public interface ScaleChangeListener {
        void onScaleChange(float scale);
    }

    public void setOnNewDataChangeListener(OnNewDataChangeListener stateListener) {
        this.mOnNewDataChangeListener = stateListener;
    }

    public void setOnDataChangeListener(OnDataChangeListener stateListener) {
        this.mOnDataChangeListener = stateListener;
    }

    public void setOnScaleChangeListener(ScaleChangeListener stateListener) {
        this.mScalelistener = stateListener;
    }
    }
