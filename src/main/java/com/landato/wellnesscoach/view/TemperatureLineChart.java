/*
 * Draws a zoomable, pannable chart of temperature readings: dashed grid lines, x-axis labels, one
 * coloured line per LineInfo with a dot per reading, medicine markers, and a vertical marker with
 * a round knob that can be dragged between slots. The caller supplies labels, slot count, start
 * time and listener, then calls setLineInfos, which posts the redraw. onDraw turns each reading's
 * date into a slot index and its value into a y pixel, draws segments and dots, and reports
 * readings in the marker's slot to OnDataChangeListener. onTouchEvent and onDraw share moveRange,
 * pressed and stepX: dragging the knob changes moveRange, a pinch changes mScaleFactor and widens
 * the view through layout(), and a one-finger drag while zoomed moves the view sideways.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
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
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All chart geometry lives in fields that onDraw recomputes on every pass; onTouchEvent reads the
 * same fields (stepX, bitmapX, BitmapWidth, yLineYStartCoord), so touch handling depends on the
 * values from the most recent draw.
 */
public class TemperatureLineChart extends View {
    int xLineXStartCoord;
    int xLineXEndCoord;
    int yLineYStartCoord;
    int rightTextWidth;//右侧值所占用宽度
    int xStartCoord = 0;
    int yStep;//y轴步长
    int xLineLength;
    int yLineLength;
    /**
     * Horizontal zoom, kept between 1 and countX / 2 by ScaleGestureListener; onDraw multiplies
     * the axis length by it.
     */
    float mScaleFactor = 1f;
    /**
     * Number of slots across the x axis; a reading whose slot is countX or more gets no x position
     * and is not plotted.
     */
    int countX = 9;
    private int width;
    private int height;
    private ScaleGestureDetector mScaleGestureDetector = null;
    List<String> stringsX;
    Path mpath;
    Paint linepointpaint;
    Paint textPaint;
    private int texthigh;//文字高度
    private List<LineInfo> lineInfos;
    private OnDataChangeListener mOnDataChangeListener;
    private List<MTDataForGraph> dataForGraphs;
    private int MaxY = 40;
    private int MinY = 36;
    /**
     * Set by a touch-down on the knob and cleared by a touch-down elsewhere or by setLineInfos;
     * while it is set, onDraw does not move moveRange to the readings.
     */
    boolean pressed = false;
    int deltaX;
    int BitmapWidth;
    int BitmapHeight;
    int defaltBitmapx;


    /**
     * Last raw screen X during a zoomed pan. Raw coordinates are needed because layout() moves the
     * view under the finger, which shifts view-local X.
     */
    int markX;
    /**
     * A 16dp left bound used by both the pan check and the zoom layout.
     */
    int localX;

    /**
     * Slot index of the marker. onDraw sets it from the readings and onTouchEvent sets it from the
     * drag position.
     */
    int moveRange = 0;
    /**
     * Pixel distance between neighbouring slots; written by onDraw and used by onTouchEvent to
     * turn a finger position into a slot.
     */
    float stepX = 0;
    /**
     * Left edge of the knob circle's bounding box; a circle is drawn there, not a bitmap.
     */
    int bitmapX;
    int selectIndex = -1;
    /**
     * Milliseconds in 24 hours, used to turn a parsed date's distance from startTime into a day
     * slot.
     */
    long dayInterval = 24 * 3600 * 1000;
    private int pressedX;
    SimpleDateFormat dateFormatter;
    private long startTime;
    private long endTime;
    Typeface font_2;
    private MainActivity mainActivity;

    public TemperatureLineChart(Context context) {
        super(context);
        init();
    }

    public TemperatureLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemperatureLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void init() {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(getContext()));
        mpath = new Path();
        linepointpaint = new Paint();
        textPaint = new Paint();

        localX = DisplayUtil.dip2px(getContext(), 16);
        font_2 = ResourcesCompat.getFont(getContext(), R.font.nunitosans_regular);
        // onTouchEvent sends events to this detector only while exactly two pointers are down.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the spec size. AT_MOST and UNSPECIFIED ignore the spec size and use the
        // current laid-out size plus padding, so the view keeps whatever size layout() last gave
        // it, including the zoomed width.
        if (widthMode == MeasureSpec.EXACTLY) {
            this.width = width;
        } else {
            // wrap_content
            this.width = getPaddingLeft() + getWidth() + getPaddingRight();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            this.height = height;
        } else {
            // wrap_content
            this.height = getPaddingTop() + getHeight() + getPaddingBottom();
        }

        setMeasuredDimension(this.width, this.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(getResources().getColor(R.color.texthintcolor));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 10));
        textPaint.setTypeface(font_2);
        textPaint.setStyle(Paint.Style.FILL);
        // texthigh is a 6dp unit. The axis sits six units above the bottom, multi-line labels
        // start 4.5 units above it, and single-line labels have their baseline half a unit above
        // it.
        texthigh = DisplayUtil.dip2px(getContext(), 6);
        int xLine = height - texthigh * 6;

        xLineXStartCoord = 0;
        xStartCoord = DisplayUtil.sp2px(getContext(), 10);
        xLineXEndCoord = width;
        // Zoom stretches the drawn axis length beyond the measured width, which widens the spacing
        // of labels and points.
        xLineLength = (int) ((xLineXEndCoord - xLineXStartCoord) * mScaleFactor);
        yLineYStartCoord = height - texthigh * 6;
        int minimunLineY = DisplayUtil.dip2px(getContext(), 3);
        // yLineLength never falls below 3dp, so yStep is computed from at least that height even
        // on a very short view.
        yLineLength = yLineYStartCoord > minimunLineY ? yLineYStartCoord : minimunLineY;

        textPaint.setStrokeWidth(2.5f);

        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.texthintcolor));
        float[] linesapce;
        linesapce = new float[]{15, 15, 15, 15};
        // Dashes are 15px on and 15px off. The same paint draws the axis, the grid lines and the
        // medicine markers.
        final DashPathEffect dashPathEffect = new DashPathEffect(linesapce, 1);
        paint.setPathEffect(dashPathEffect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);

        mpath.reset();
        mpath.moveTo(xLineXStartCoord + DisplayUtil.dip2px(getContext(), 3), yLineYStartCoord);
        mpath.lineTo(xLineXEndCoord * mScaleFactor, yLineYStartCoord);
        canvas.drawPath(mpath, paint);

        // Example: with yLineYStartCoord 292, yLineLength 292 and yStep 58, the loop draws dashed
        // lines at 234, 176, 118 and 60. The fifth pass draws nothing but leaves stepy at
        // minimunLineY, and stepy later becomes the top of the marker line.
        yStep = yLineLength / 5;
        int stepy = xLine;
        for (int i = 0; i < 5; i++) {
            mpath.reset();
            if (i == 4) {
                stepy = minimunLineY;
            } else
                stepy = stepy - yStep;//步长
            if (i != 4) {
                mpath.moveTo(DisplayUtil.dip2px(getContext(), 3), stepy);
                mpath.lineTo(xLineXEndCoord * mScaleFactor, stepy);
                canvas.drawPath(mpath, paint);
            }
        }

        int paddingLeftComplex = DisplayUtil.dip2px(getContext(), 3);

        // Labels are spread over the axis length minus 18dp and an xStartCoord margin on each
        // side, and offset 3dp + 6dp + xStartCoord from the left. This is the same 9dp +
        // xStartCoord origin used for the points.
        if (stringsX != null) {
            for (int i = 0; i < stringsX.size(); i++) {
                String string = stringsX.get(i);

                // Labels containing a line break are drawn through StaticLayout, because drawText
                // does not break lines.
                if (string.contains("\n")) {
                    TextPaint mTextPaint = new TextPaint();
                    mTextPaint.setColor(getResources().getColor(R.color.texthintcolor));
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTextSize(DisplayUtil.sp2px(getContext(), 10));
                    mTextPaint.setTypeface(font_2);
                    mTextPaint.setStyle(Paint.Style.FILL);
                    StaticLayout mStaticLayout = new StaticLayout(string, mTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    canvas.save();
                    // Integer spacing between labels over the span minus 18dp and both side
                    // margins.
                    canvas.translate((xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / Math.max(1, stringsX.size() - 1) * i + paddingLeftComplex + DisplayUtil.dip2px(getContext(), 6) + xStartCoord, height - texthigh * 4.5f);
                    mStaticLayout.draw(canvas);
                    canvas.restore();
                } else {
                    float textSalePadding = 0f;
                    // When the labels include "1" and countX is even, one slot width is taken off
                    // the label span, so the labels are spread over one slot fewer.
                    if (stringsX.contains("1") && countX % 2 == 0) {
                        textSalePadding = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / (countX - 1);
                    }
                    canvas.drawText(string, (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2 - textSalePadding) / (stringsX.size() - 1) * i + paddingLeftComplex + DisplayUtil.dip2px(getContext(), 6) + xStartCoord, height - texthigh * 0.5f, textPaint);
                }
            }
        }
        if (lineInfos != null && lineInfos.size() > 0) {
            Float textSalePadding = 0f;
            // Slot width is the span divided by countX - 1, which puts the first and last slots at
            // the two ends. With 24 slots the span is divided by 24, which leaves one slot width
            // free after the last slot. Example: an 886 px span over 9 slots gives 110.75 px per
            // slot.
            if (countX == 24) {
                textSalePadding = (float) ((xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2)) / (countX);
            } else {
                textSalePadding = (float) (xLineLength - DisplayUtil.dip2px(getContext(), 18) - xStartCoord * 2) / (countX - 1);
            }
            stepX = textSalePadding;
            for (int j = 0; j < lineInfos.size(); j++) {

                LineInfo lineInfo = lineInfos.get(j);
                // The vertical gradient runs from the first grid line to just below the axis. Its
                // stops are placed where the converted values 37.99, 38.0, 34.0 and 33.9 fall
                // between the line's max and min. Equal colour pairs make hard bands: one colour
                // above 38.0, one from 38.0 down to 34.0, and one below that. Example: with min
                // 33, max 41 and unchanged units, 38.0 sits at 1 − 5/8 = 0.375 and 34.0 at 0.875.
                LinearGradient linearGradient = new LinearGradient(0, minimunLineY + yStep - 6, 0, yLineYStartCoord + 6,
                        new int[]{Color.parseColor("#FFC8102E"), Color.parseColor("#FFC8102E"), Color.parseColor("#7dca2f"), Color.parseColor("#7dca2f"), Color.parseColor("#FFC8102E"), Color.parseColor("#FFC8102E")},
                        new float[]{0, 1f - (new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(mainActivity, "Temperature", 37.99f, false)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()),
                                1f - (new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(mainActivity, "Temperature", 38.0,  false)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()),
                                1f - (new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(mainActivity, "Temperature", 34.0,  false)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()) ,
                                        1f - (new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(mainActivity, "Temperature", 33.9f,  false)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()),1},
                        Shader.TileMode.REPEAT);
                linepointpaint.setShader(linearGradient);
                linepointpaint.setStrokeWidth(7f);

                linepointpaint.setAntiAlias(true);

                mpath.reset();

                // A line without data is skipped here, after its gradient has already been set on
                // linepointpaint.
                if (lineInfo.getDatasForGraphResult() == null || lineInfo.getDatasForGraphResult().getDatas() == null) {
                    continue;
                }

                // Rebuilt for each line. It collects the dots, which are drawn after all of that
                // line's segments so they sit on top of them.
                dataForGraphs = new ArrayList<>();
                // These hold the last plotted point. Skipped readings don't reset them, so the
                // next segment bridges any gap back to the last plotted reading.
                int prePoint_x = -1;
                int prePoint_Temp = -1;


                for (int i = 0; i < lineInfo.getDatasForGraphResult().getDatas().size(); i++) {

                    int nowPoint_x = -1;
                    int nowPoint = -1;
                    int day = 0;
                    try {
                        // points without a date stay at index 0 and don't notify the listener
                        if (lineInfo.getDatasForGraphResult().getDatas().get(i).getDate() != null && !"".equals(lineInfo.getDatasForGraphResult().getDatas().get(i).getDate())) {
                            // Dates of 8 to 10 characters are parsed as yyyy-MM-dd and give a day
                            // slot. Dates longer than 11 characters take the two characters at
                            // index 11 and 12 as the slot number. Any other length, or a date
                            // without "-", keeps slot 0.
                            if (lineInfo.getDatasForGraphResult().getDatas().get(i).getDate().contains("-")) {


                                if (lineInfo.getDatasForGraphResult().getDatas().get(i).getDate().length() > 7 && lineInfo.getDatasForGraphResult().getDatas().get(i).getDate().length() < 11) {
                                    Date date = dateFormatter.parse(lineInfo.getDatasForGraphResult().getDatas().get(i).getDate());
                                    if (startTime != 0) {
                                        // Whole days since startTime, rounded because a day
                                        // across a clock change is 23 or 25 hours. With startTime
                                        // 0 every dated point stays in slot 0.
                                        day = (int) Math.round((double) (date.getTime() - startTime) / dayInterval);
                                    }
                                } else if (lineInfo.getDatasForGraphResult().getDatas().get(i).getDate().length() > 11) {
                                    day = Integer.valueOf(lineInfo.getDatasForGraphResult().getDatas().get(i).getDate().substring(11, 13).trim());
                                }
                            }
                            // While the knob is not held, moveRange follows each in-range reading
                            // and ends at the last one. Because it is set before the listener
                            // check, every such reading matches the marker and is reported.
                            if (day < countX && !pressed) {
                                moveRange = day;
                            }
                            if (mOnDataChangeListener != null) {
                                // With more than 31 slots, a reading is reported when it lies
                                // within 5 slots of the marker; otherwise only a reading in the
                                // marker's own slot is reported. The index passed is the reading's
                                // position in this line's data list.
                                if (countX > 31) {
                                    if (moveRange <= day + 5 && moveRange >= day - 5) {

                                        mOnDataChangeListener.doData(i);
                                    }
                                }
                                if (countX <= 31) {
                                    if (moveRange == day) {
                                        mOnDataChangeListener.doData(i);
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    nowPoint_x = -1;
                    // Only readings whose value is neither -1 nor 0 and whose slot is below countX
                    // get an x. Example: slot 3, 110.75 px slots, xStartCoord 30 and 9dp = 27 px
                    // give 30 + 27 + 332 = 389.
                    if (lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1() != -1 && lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1() != 0 && day < countX)
                        nowPoint_x = xStartCoord + DisplayUtil.dip2px(getContext(), 9) + (int) (textSalePadding * day);

                    // If the product list still has text after "|" and "null" are removed and it
                    // is trimmed, a medicine icon is drawn centred at the top of the reading's x,
                    // with a dashed line from just under it to 12dp below the axis.
                    if (lineInfo.getDatasForGraphResult().getDatas().get(i).getProductList() != null && !"".equals(lineInfo.getDatasForGraphResult().getDatas().get(i).getProductList())) {
                        String temp = lineInfo.getDatasForGraphResult().getDatas().get(i).getProductList();
                        temp = temp.replace("|", "").replace("null", "").trim();
                        if (temp != null && !"".equals(temp)) {
                            Bitmap medicine = BitmapFactory.decodeResource(TemperatureLineChart.this.getResources(), R.drawable.medicine);
                            mpath.moveTo(xStartCoord + DisplayUtil.dip2px(getContext(), 9) + (int) (textSalePadding * day), medicine.getHeight() + 2);
                            mpath.lineTo(xStartCoord + DisplayUtil.dip2px(getContext(), 9) + (int) (textSalePadding * day), yLineYStartCoord + DisplayUtil.dip2px(getContext(), 12));
                            paint.setColor(getResources().getColor(R.color.text_black));
                            canvas.drawPath(mpath, paint);
                            canvas.drawBitmap(medicine, xStartCoord + DisplayUtil.dip2px(getContext(), 9) + (int) (textSalePadding * day) - medicine.getWidth() / 2, 0, paint);
                        }
                    }
                    if (lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1() > 0) {
                        nowPoint = -1;
                        // Values at or above max pin to the first grid line, and values below min
                        // pin to the axis. Other values scale linearly over yLineLength − yStep,
                        // counted up from one pixel above the axis. Example: axis 292, length 292,
                        // step 58 and a value halfway between min and max give 291 − 0.5 × 234 =
                        // 174.
                        if (lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1() >= lineInfo.getMaxValue()) {
                            nowPoint = minimunLineY + yStep;
                        } else if (lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1() < lineInfo.getMinValue()) {
                            nowPoint = (int) (yLineYStartCoord);
                        } else {
                            nowPoint = (int) ((-1 + (yLineYStartCoord - (lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1() - lineInfo.getMinValue()) / (lineInfo.getMaxValue() - lineInfo.getMinValue()) * (yLineLength - yStep))));
                        }
                    }

                    // A segment is drawn only when this reading has an x and an earlier reading
                    // supplied both coordinates.
                    if (prePoint_x != -1 && prePoint_Temp != -1 && nowPoint_x != -1) {
                        canvas.drawLine(prePoint_x, prePoint_Temp, nowPoint_x, nowPoint, linepointpaint);
                    }
                    if (nowPoint > 0 && nowPoint_x > 0) {
                        MTDataForGraph mtdataForGraph = new MTDataForGraph();
                        mtdataForGraph.setValue1(lineInfo.getDatasForGraphResult().getDatas().get(i).getValue1());
                        mtdataForGraph.setStartPoint(new Point(nowPoint_x, nowPoint));
                        if (dataForGraphs != null) {
                            // The contains check uses MTDataForGraph's equals to skip repeated
                            // points.
                            if (dataForGraphs.size() == 0) {
                                dataForGraphs.add(mtdataForGraph);
                            } else if (!dataForGraphs.contains(mtdataForGraph)) {
                                dataForGraphs.add(mtdataForGraph);
                            }
                        }
                    }
                    // Only non-negative coordinates replace the previous point, so a reading
                    // without an x or a value leaves the earlier point as the start of the next
                    // segment.
                    if (nowPoint >= 0) {
                        prePoint_Temp = nowPoint;
                    }
                    if (nowPoint_x >= 0) {
                        prePoint_x = nowPoint_x;
                    }
                }

                if (dataForGraphs != null && dataForGraphs.size() > 0) {
                    Paint linepointpaint = new Paint();
                    for (MTDataForGraph dataForGraph : dataForGraphs) {
                        //颜色赋值
                        //外圆
                        linepointpaint.setColor(getResources().getColor(R.color.app_theme_white));
                        // Each dot is a white 5dp circle with a 3dp coloured circle drawn over it.
                        canvas.drawCircle(dataForGraph.getStartPoint().x, dataForGraph.getStartPoint().y, DisplayUtil.dip2px(getContext(), 5), linepointpaint);
                        //内圆
                        linepointpaint.setColor(getResources().getColor(lineInfo.getLineColor()));
                        // The inner colour depends on the unit-converted thresholds: readings from
                        // the converted 34.0 up to, but not including, the converted 38.0 get
                        // colorGreen, and all others get app_theme_red.
                        if (dataForGraph.getValue1() < MTUnitUtils.recoverValueByStandartUnit(mainActivity, "Temperature", 38.0, false) && dataForGraph.getValue1() >= MTUnitUtils.recoverValueByStandartUnit(mainActivity, "Temperature", 34.0, false)) {

                            linepointpaint.setColor(getResources().getColor(R.color.colorGreen));
                        } else
                        {
                            linepointpaint.setColor(getResources().getColor(R.color.app_theme_red));
                        }


                        canvas.drawCircle(dataForGraph.getStartPoint().x, dataForGraph.getStartPoint().y, DisplayUtil.dip2px(getContext(), 3), linepointpaint);
                    }
                }
            }

            // The marker line and knob are drawn with textPaint, recoloured here for the rest of
            // this draw.
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_red));

            if (this.lineInfos != null && this.lineInfos.size() > 0) {
                // Knob size and position are recomputed for two lines, or for any other line count
                // with data in the first line. Otherwise the previous values are reused.
                if (
                        lineInfos.size() == 2
                                || this.lineInfos.get(0).getDatasForGraphResult() != null && this.lineInfos.get(0).getDatasForGraphResult().getDatas() != null && this.lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0
                ) {
                    BitmapWidth = DisplayUtil.dip2px(getContext(), 9);
                    BitmapHeight = DisplayUtil.dip2px(getContext(), 9);

                    defaltBitmapx = xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2;
                    // The knob uses the same slot formula as the points, shifted left by half its
                    // width so it centres on the slot. Slot 3 in the earlier example centres it at
                    // 389.
                    bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2 + stepX *  moveRange);
                }
            }
            if (moveRange >= 0 && lineInfos != null && lineInfos.size() > 0) {

                textPaint.setStrokeWidth(1.5f);
                // The marker line runs from stepy, which is minimunLineY after the grid loop, down
                // to 5dp below the axis, through the centre of the selected slot.
                canvas.drawLine(bitmapX + BitmapWidth / 2, stepy, bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5), textPaint);
                textPaint.setStyle(Paint.Style.FILL);


                if (lineInfos != null && lineInfos.size() > 0) {
                    // The knob is drawn when the line count is not 2 and the first line has data,
                    // or when there are exactly 2 lines and either one has data.
                    if (
                            lineInfos.size() != 2
                                    && (this.lineInfos.get(0).getDatasForGraphResult() != null && this.lineInfos.get(0).getDatasForGraphResult().getDatas() != null && this.lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0)
                    ) {
                        canvas.drawCircle(bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, BitmapWidth / 2, textPaint);
                    } else if (lineInfos != null && lineInfos.size() == 2) {
                        if ((this.lineInfos.get(0).getDatasForGraphResult() != null && this.lineInfos.get(0).getDatasForGraphResult().getDatas() != null && this.lineInfos.get(0).getDatasForGraphResult().getDatas().size() > 0)) {
                            canvas.drawCircle(bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, BitmapWidth / 2, textPaint);
                        } else if (lineInfos.get(1).getDatasForGraphResult() != null && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > 0) {
                            canvas.drawCircle(bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, BitmapWidth / 2, textPaint);
                        }


                    }

                }

            }
        }
        // With no lines, the marker and knob are drawn at moveRange using the stepX and
        // BitmapWidth left over from the last draw that had lines.
        if (lineInfos == null || lineInfos.size() <= 0) {
            bitmapX = (int) (xStartCoord + DisplayUtil.dip2px(getContext(), 9) - BitmapWidth / 2 + stepX * moveRange);
            textPaint.setStrokeWidth(1.5f);
            canvas.drawLine(bitmapX + BitmapWidth / 2, stepy, bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5), textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(bitmapX + BitmapWidth / 2, yLineYStartCoord + DisplayUtil.dip2px(getContext(), 5) + BitmapHeight / 2, BitmapWidth / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // With exactly two pointers, every event goes to the scale detector, so neither the knob
        // drag nor the pan runs during a pinch.
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2) {
            return mScaleGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The hit area spans the knob width plus 20dp on each side, and vertically from
                // 20dp above the axis to 20dp plus the knob height below it.
                if (bitmapX - DisplayUtil.dip2px(getContext(), 20) < x && x < bitmapX + BitmapWidth + DisplayUtil.dip2px(getContext(), 20)
                        && (yLineYStartCoord - DisplayUtil.dip2px(getContext(), 20) < y && y < (yLineYStartCoord + DisplayUtil.dip2px(getContext(), 20) + BitmapHeight))
                ) {
                    pressed = true;
                    pressedX = x;
                    invalidate();

                } else {
                    pressed = false;
                    // A touch-down away from the knob starts a pan only when the chart is zoomed
                    // in.
                    if (mScaleFactor > 1) {
                        markX = (int) event.getRawX();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    // deltaX is the finger's distance from slot 0's knob origin; dividing by stepX
                    // and truncating gives the slot. Example: stepX 110.75, 3dp = 9 px and a 27 px
                    // knob give an origin of 9 + 5 − 13 = 1; a finger at x 400 gives 399 / 110.75,
                    // so slot 3.
                    deltaX = (int) (event.getX() - (xLineXStartCoord + DisplayUtil.dip2px(getContext(), 3) + 5 - BitmapWidth / 2));
                    moveRange = (int) (deltaX / stepX);
                    // Out-of-range slots are clamped without a redraw. Values at or above countX
                    // are pulled back to countX - 1, but only while lines exist.
                    if (moveRange < 0 || moveRange >= countX) {
                        if (moveRange < 0) {
                            moveRange = 0;
                        }
                        if (lineInfos != null && lineInfos.size() > 0 && moveRange >= countX) {
                            moveRange = countX - 1;
                        }
                    } else {
                        invalidate();
                    }
                } else if (mScaleFactor > 1) {
                    // The view is moved by the finger's raw-X change. The move is applied only if
                    // the moved view still covers the range from localX to localX plus its
                    // measured width.
                    int deltaX = (int) event.getRawX() - markX;
                    int left = getLeft() + deltaX;
                    int right = getRight() + deltaX;
                    int top = getTop();
                    int bottom = getBottom();
                    if (left <= localX && right >= localX + getMeasuredWidth()) {
                        layout(left, top, right, bottom);
                    }

                    markX = (int) event.getRawX();
                }
                break;
            case MotionEvent.ACTION_UP:
                // pressed stays set after release, so later draws keep the dragged slot instead of
                // following the readings.
                if (moveRange < 0) {
                    moveRange = 0;
                }
                invalidate();
                break;
        }

        return true;
    }

    public List<String> getStringsX() {
        return stringsX;
    }

    /**
     * This setter, setCountX and setStartTime don't redraw; their values are used on the next
     * draw, which setLineInfos posts. Set them before calling setLineInfos.
     */
    public void setStringsX(List<String> stringsX) {
        this.stringsX = stringsX;
    }

    public int getCountX() {
        return countX;
    }

    public void setCountX(int countX) {
        this.countX = countX;
    }

    public OnDataChangeListener getmOnDataChangeListener() {
        return mOnDataChangeListener;
    }

    public void setmOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    public List<LineInfo> getLineInfos() {
        return lineInfos;
    }

    /**
     * New data puts the marker back at slot 0 and releases the knob, so the posted draw moves the
     * marker to the last in-range reading.
     */
    public void setLineInfos(List<LineInfo> lineInfos) {
        this.lineInfos = lineInfos;
        moveRange = 0;
        pressed = false;
        postInvalidate();
    }


    /**
     * doData receives an index within one LineInfo's data list; when there are several lines, the
     * same index can arrive for different lines.
     */
    public interface OnDataChangeListener {
        void doData(int i);


    }

    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float previousSpan = detector.getPreviousSpanX();
            float currentSpan = detector.getCurrentSpanX();
            // The span ratio is damped by 0.95 and multiplied into the zoom. Example: a span going
            // from 200 to 220 at zoom 1 gives 1.045. The upper clamp countX / 2 uses integer
            // division, so 9 slots allow at most 4.
            float scaleFactor = currentSpan / previousSpan * 0.95f;
            mScaleFactor *= scaleFactor;

            mScaleFactor = Math.max(1, Math.min(mScaleFactor, countX / 2));
            int height = getHeight();
            // The view is laid out wider by the zoom factor. If its right edge would end before
            // localX plus the measured width, left is shifted so the right edge lands exactly
            // there.
            int width = (int) ((TemperatureLineChart.this.width - rightTextWidth) * mScaleFactor);
            int left = getLeft();
            int top = getTop();
            int right = width + left;
            if (right < localX + getMeasuredWidth()) {
                left = (getLeft() - right + localX + getMeasuredWidth());
                right = localX + getMeasuredWidth();
            }
            int bottom = height + top;

            layout(left, top, right, bottom);
            // Returning true lets the detector update its previous span, so each call's ratio is
            // measured from the last handled event before it is multiplied into mScaleFactor.
            return true;


        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    public Paint getLinepointpaint() {
        return linepointpaint;
    }

    /**
     * Shader, stroke width and anti-aliasing on this paint are overwritten for each line on every
     * draw.
     */
    public void setLinepointpaint(Paint linepointpaint) {
        this.linepointpaint = linepointpaint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
