/*
 * Draws a bar chart on a dashed grid, with y-axis labels, x-axis labels, an optional unit caption,
 * an optional target line and a rounded outline around one selected column. Bars come from one of
 * two sources. The first is an int array passed to upData, whose y labels getText_Y computes. The
 * second is an MTDatasForGraphResult passed to setResult, which also builds the x labels from the
 * date strings. Mode flags and the target must be set before the call that reads them, because
 * getText_Y and setResult read them when they run. The selection is resolved inside onDraw from
 * downX, setSelectIndex or the default last-bar rule, and the listener is notified from there.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.utils.DisplayUtil;

import java.util.List;

/**
 * Both bar sources share one geometry. The plot spans x from 37dp to the width minus 16dp, 53dp in
 * all, and slot i starts at 41dp plus i slot widths. The bar baseline sits 14dp plus one row
 * spacing above the bottom of the height that onDraw uses.
 */
public class HistogramView extends View {

    /**
     * Paint for the x-axis labels and the target badge. onDraw changes its colour, typeface and
     * stroke for the target and restores them at the end of each frame.
     */
    private TextPaint mPaint_Text;
    /**
     * Paint for the unit caption and the y-axis labels. Both are drawn centred on their x
     * coordinate.
     */
    private TextPaint mPaint_Tex;

    /**
     * Gray, stroke-only, anti-aliased paint used only for the selection outline.
     */
    private Paint mPaint_Rect;
    /**
     * Fill paint for bars. Its colour is set again before each bar, so no colour carries over
     * between bars.
     */
    private Paint mPaint_Rec;

    /**
     * X labels. setResult rebuilds them and upDateTextForX replaces them. A multi-line entry holds
     * a day number, a newline and a weekday abbreviation.
     */
    private String[] mText_X;
    /**
     * Y labels from top to bottom. When built by getText_Y there are 13: index 0 is the scale
     * maximum, index 11 is one step and index 12 is 0. onDraw reads entry length-2 as the step for
     * bar and target heights.
     */
    private String[] mText_Y;
    /**
     * Values for the int-array mode. Entries that are zero or negative draw no bar and cannot be
     * selected.
     */
    private int[] data;

    /**
     * Width in px of one slot. It is recomputed from the data length in the int-array mode and
     * from the x labels in the result mode.
     */
    int rectWeight_every;
    /**
     * Vertical distance in px between grid lines, (drawing height - 14dp) / (linecount - 1).
     * onTouchEvent also uses it to bound touches.
     */
    int leftHeight_Every;

    /**
     * X in px of the column to outline. 0 means unset, and onDraw then moves it to the centre of
     * the last bar. upData and setResult reset it to 0.
     */
    int downX;
    /**
     * Height of the "8M" bounds. Multi-line x labels are lifted by three of these.
     */
    private int textHeight;

    /**
     * Horizontal extent of the last outline drawn. It is written with each outline and compared
     * with the label positions in the x-label loop.
     */
    float rectleft;
    float rectright;

    /**
     * onMeasure sets these, but onDraw overwrites them at the start of each frame, and there
     * height excludes a 14dp bottom strip.
     */
    private int width;
    private int height;
    /**
     * Index of the last positive entry found by getMax, used as the default selection in the
     * int-array mode. It is left unchanged when no entry is positive.
     */
    private int sleepLastIndex;
    /**
     * Bar colour, where 0 selects the default. The int-array path looks it up as a colour
     * resource; the result path passes it straight to setColor as a colour value.
     */
    private int RecColor;
    private String unit;


    /**
     * Drawn as a horizontal line with a value badge when above 0. getText_Y raises the y scale to
     * include it.
     */
    private int targetValue;

    /**
     * Reassigned at each onDraw: 13 when the sleep-time, sleep or food flag is set, otherwise 15.
     */
    private int linecount = 15;//分割线条数

    /**
     * When true, the x labels are spaced over label-count gaps instead of count - 1, and one slot
     * width is not subtracted first. setResult sets it when an odd-day range ends on an even day.
     */
    private boolean isLastDay;
    /**
     * In the int-array mode, treats values as a running total: each bar shows the rise from the
     * previous positive entry, not the value itself.
     */
    boolean isDay;
    private boolean isSleep;
    private boolean isFood;
    private boolean isAcitity;
    private boolean isFoodMeal;
    private boolean isSleepTime;

    /**
     * Path reused for the dashed grid. It is reset at the start of each onDraw so segments from
     * earlier frames are not drawn again.
     */
    Path mpath;

    private MTDatasForGraphResult result;

    private onSelectListener mOnSelectListener;

    public void setmOnSelectListener(onSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    /**
     * Slot index to outline for the next frame only; onDraw sets it back to -1 at the end. A
     * negative value means the selection comes from downX.
     */
    private int selectIndex = -1;

    /**
     * Does not invalidate, so it takes effect at the next draw. In the result mode the value is a
     * slot index, and the listener receives the list position of the item in that slot.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * getText_Y rebuilds the y labels and also updates sleepLastIndex. Clearing downX makes the
     * next draw select the last positive bar. Labels set through setmText_Y are overwritten.
     * isFoodMeal, RecColor and targetValue must already be set, because getText_Y reads them here.
     */
    public void upData(int[] data) {
        this.data = data;
        mText_Y = getText_Y(data);
        downX = 0;
        postInvalidate();
    }

    /**
     * Replaces the y labels without redrawing, and a later upData overwrites them. onDraw parses
     * entries as integers: the second-to-last for int-array bars and the target, the first for
     * result bars outside sleep mode.
     */
    public void setmText_Y(String[] mText_Y) {
        this.mText_Y = mText_Y;
    }

    /**
     * The caption is drawn at the top left, and its text height also sets the top of the selection
     * outline.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        postInvalidate();
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Neither rescales the y labels nor redraws. Call it before upData so getText_Y includes it in
     * the scale.
     */
    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public HistogramView(Context context) {
        super(context);
        init(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Replaces the labels built by setResult; a later setResult discards them. In the result mode
     * these labels also set the slot width and the slot of each item.
     */
    public void upDateTextForX(String[] x) {
        mText_X = x;
        postInvalidate();
    }

    /**
     * Shared by all three constructors; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        mPaint_Rect = new Paint();
        mPaint_Text = new TextPaint();
        mPaint_Tex = new TextPaint();
        mPaint_Rec = new Paint();
        mPaint_Rect.setColor(Color.GRAY);// 设置颜色
        mPaint_Rect.setAntiAlias(true);// 设置锯齿处理
        mPaint_Rect.setStyle(Paint.Style.STROKE); // 设置为空心矩形
        mPaint_Text.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 10));
        mPaint_Text.setColor(getResources().getColor(R.color.text_black));
        Typeface typeface = ResourcesCompat.getFont(context, R.font.nunitosans_regular);
        mPaint_Text.setTypeface(typeface);
        mPaint_Tex.setTypeface(typeface);
        mPaint_Tex.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 10));
        mPaint_Tex.setColor(getResources().getColor(R.color.text_black));


        // text 行间距
        Rect bounds = new Rect();
        // Measures a sample string once to get a line height, which is reused for the multi-line x
        // labels in onDraw.
        mPaint_Text.getTextBounds("8M", 0, "8M".length(), bounds);
        textHeight = bounds.height();


        mPaint_Rec.setColor(getResources().getColor(R.color.app_theme_blue));
        mpath = new Path();
    }

    /**
     * Draws in a fixed order: unit caption, grid and y labels, int-array bars, result bars, x
     * labels, then the target line. Each bar branch also resolves the selection and calls the
     * listener during the draw, so the listener runs again on each redraw that has a selection.
     * The method ends by restoring the text paint and clearing selectIndex.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mpath.reset();
        width = getWidth();
        // The grid formulas subtract another 14dp from this height. The x labels are drawn at
        // height - 10, inside that second strip.
        height = getHeight() - DisplayUtil.dip2px(MyApplication.getContext(), 14);

        Rect mBound = new Rect();

        mPaint_Text.setTextAlign(Paint.Align.CENTER);
        mPaint_Tex.setTextAlign(Paint.Align.CENTER);


        // With centre alignment, x = half the text width + 5 puts the left edge at 5 px, and the
        // baseline at the text height keeps the caption at the top. mBound keeps this height for
        // the outline top. Without a unit it stays 0 and outlines start at 2 px.
        if (unit != null) {
            mPaint_Tex.setColor(getResources().getColor(R.color.text_black));
            mPaint_Text.getTextBounds(unit, 0, unit.length(), mBound);
            canvas.drawText(unit,  mBound.width() / 2 + 5, mBound.height(), mPaint_Tex);

        }
        if (isSleepTime) {
            linecount = 13;
        } else {
            if (isSleep || isFood) {
                linecount = 13;
            } else {
                linecount = 15;
            }
        }

        // Example: a drawing height of 574 px, 14dp = 42 px at density 3 and 15 lines give (574 -
        // 42) / 14 = 38 px per row.
        leftHeight_Every = (height - DisplayUtil.dip2px(MyApplication.getContext(), 14)) / (linecount - 1);

        Paint paint_20 = new Paint();
        for (int i = 1; i < linecount; i++) {

            // Dashes of 15 px on and 15 px off, with a phase of 1.
            PathEffect effects = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);
            paint_20.setPathEffect(effects);
            paint_20.setStyle(Paint.Style.STROKE);
            paint_20.setAntiAlias(true);
            paint_20.setStrokeWidth(2);
            paint_20.setColor(getResources().getColor(R.color.texthintcolor));

            if (i < linecount - 1) {
                mpath.moveTo(DisplayUtil.dip2px(MyApplication.getContext(), 37), height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every * i);
                mpath.lineTo(width - DisplayUtil.dip2px(MyApplication.getContext(), 16), height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every * i);
                canvas.drawPath(mpath, paint_20);
                mPaint_Tex.setColor(getResources().getColor(R.color.text_black));
                if (mText_Y != null && mText_Y.length > 0) {
                    // In the activity mode with 15 lines, only rows 3, 8 and 13 are labelled,
                    // which are entries 2, 7 and 12. On a 12000 scale these read 10000, 5000 and
                    // 0.
                    if (isAcitity) {
                        if ((i - 3) % 5 == 0) {
                            canvas.drawText(mText_Y[i - 1], DisplayUtil.dip2px(MyApplication.getContext(), 16), leftHeight_Every * i + DisplayUtil.dip2px(MyApplication.getContext(), 8), mPaint_Tex);
                        }
                    } else {
                        canvas.drawText(mText_Y[i - 1], DisplayUtil.dip2px(MyApplication.getContext(), 16), leftHeight_Every * i + DisplayUtil.dip2px(MyApplication.getContext(), 8), mPaint_Tex);
                    }
                }
            }
        }
        //画柱状图
        RectF lineRect = null;
        // Each positive entry gets a bar 4dp wide whose left edge is the slot centre. In the
        // food-meal mode the bar is 12dp wide and starts 4dp before the centre.
        if (data != null && data.length > 0) {
            // 24 entries are spread over 25 slots, which leaves one empty slot on the right.
            // Example: a 1080 px view at density 3 has a 921 px plot (1080 - 159), giving 921 / 25
            // = 36 px per slot.
            if (data.length == 24) {
                rectWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53)) / (data.length + 1);
            } else {
                rectWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53)) / data.length;
            }

            // In the running-total mode, preStatusHour holds the last positive value seen and
            // selectPreIndex the last slot whose value rose.
            int preStatusHour = 0;
            int selectPreIndex = 0;
            for (int i = 0; i < data.length; i++) {

                int max = Integer.parseInt(mText_Y[mText_Y.length - 2]);
                int point = data[i];
                if (point > 0) {
                    // Example: a 2400 scale has a step of 200. A value of 1000 gives d = 5, so the
                    // bar top lands five rows up, level with the 1000 label.
                    double d = (double) point / (double) max;

                    //设置矩形属性
                    lineRect = new RectF();


                    if (isFoodMeal) {
                        lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + 0.5f) - DisplayUtil.dip2px(MyApplication.getContext(), 4);
                        lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 8);
                    } else {
                        lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + 0.5f);
                        lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 4);
                    }
                    lineRect.bottom = height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every;
                    // Empty branch: in the running-total mode the bar is drawn in the block
                    // further down instead.
                    if (isDay) {
                    } else {
                        if (isFoodMeal) {
                            // Here RecColor is resolved as a colour resource, and 0 falls back to
                            // black.
                            if (RecColor == 0) {
                                mPaint_Rec.setColor(getResources().getColor(R.color.text_black));
                            } else {
                                mPaint_Rec.setColor(getResources().getColor(RecColor));
                            }
                        } else {
                            mPaint_Rec.setColor(getResources().getColor(R.color.app_theme_blue));
                        }

                        lineRect.top = height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - (int) ((d + 1) * leftHeight_Every);
                        canvas.drawRoundRect(lineRect, 5, 5, mPaint_Rec);

                    }

                    // The height is the rise since the previous positive entry. Example: values
                    // 300, 300, 500 on a 200 step draw 1.5, 0 and 1 rows. Only slots 0 and 2
                    // update selectPreIndex.
                    if (isDay && data[i] > 0) {
                        if (isFoodMeal) {
                            if (RecColor == 0) {
                                mPaint_Rec.setColor(getResources().getColor(R.color.text_black));
                            } else {
                                mPaint_Rec.setColor(getResources().getColor(RecColor));
                            }
                        } else {
                            mPaint_Rec.setColor(getResources().getColor(R.color.app_theme_blue));
                        }
                        double d1 = (double) (data[i] - preStatusHour) / (double) max;
                        lineRect.top = height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - (int) ((d1 + 1) * leftHeight_Every);

                        canvas.drawRoundRect(lineRect, 5, 5, mPaint_Rec);
                        if (d1 != 0) {
                            selectPreIndex = i;
                        }
                        preStatusHour = data[i];
                    }

                    // With downX unset, the selection moves to the centre of the last positive
                    // bar, sleepLastIndex from getMax, and the check just below outlines it in
                    // this same pass. Example: 36 px slots, 41dp = 123 px, index 5 gives 123 + 198
                    // + 6 = 327.
                    if (downX == 0) {
                        if (sleepLastIndex >= 0 && sleepLastIndex == i) {
                            downX = DisplayUtil.dip2px(MyApplication.getContext(), 41) + (int) (rectWeight_every * (i + 0.5f)) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                        }
                    }
                    // A hit needs downX in [43dp + W*i, 43dp + W*(i+1)) and a bar taller than
                    // zero. The outline is 2f slots wide around the slot centre plus 2dp: 0.6 of a
                    // slot when slots exceed 80 px, otherwise a whole slot. It runs from below the
                    // caption to the drawing height. The listener receives the array index.
                    if (selectIndex < 0) {
                        if (DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i) + DisplayUtil.dip2px(MyApplication.getContext(), 2) <= downX &&
                                downX < DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + 1) + DisplayUtil.dip2px(MyApplication.getContext(), 2) && lineRect.top != height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every) {
                            float f;
                            if (rectWeight_every > 80) {
                                f = 0.3f;
                            } else {
                                f = 0.5f;
                            }
                            lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                            lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);


                            lineRect.top = mBound.height() + 2;
                            lineRect.bottom = height;
                            rectleft = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                            rectright = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                            canvas.drawRoundRect(lineRect, 20, 20, mPaint_Rect);
                            if (mOnSelectListener != null) {
                                mOnSelectListener.onSelect(i);
                            }
                        } else {
                            // In the running-total mode, a hit on a flat slot falls here, because
                            // preStatusHour was just set to this value. The outline and the
                            // listener then go to selectPreIndex, the last slot where the total
                            // rose. A selectPreIndex of 0 selects nothing.
                            if (isDay && data[i] > 0) {
                                if (DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i) + DisplayUtil.dip2px(MyApplication.getContext(), 2) <= downX &&
                                        downX < DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (i + 1) + DisplayUtil.dip2px(MyApplication.getContext(), 2) && (data[i]) == preStatusHour) {
                                    if (selectPreIndex > 0) {
                                        float f;
                                        if (rectWeight_every > 80) {
                                            f = 0.3f;
                                        } else {
                                            f = 0.5f;
                                        }
                                        lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectPreIndex - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                                        lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectPreIndex + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);


                                        lineRect.top = mBound.height() + 2;
                                        lineRect.bottom = height;
                                        rectleft = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectPreIndex - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                                        rectright = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectPreIndex + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                                        canvas.drawRoundRect(lineRect, 20, 20, mPaint_Rect);
                                        if (mOnSelectListener != null) {
                                            mOnSelectListener.onSelect(selectPreIndex);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With an explicit selectIndex the same outline is drawn at that slot. The
                        // listener is called with it once for each positive entry in the loop.
                        float f;
                        if (rectWeight_every > 80) {
                            f = 0.3f;
                        } else {
                            f = 0.5f;
                        }

                        lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                        lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                        lineRect.top = mBound.height() + 2;
                        lineRect.bottom = height;
                        rectleft = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                        rectright = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                        canvas.drawRoundRect(lineRect, 20, 20, mPaint_Rect);
                        if (mOnSelectListener != null) {
                            mOnSelectListener.onSelect(selectIndex);
                        }
                    }

                }
            }
        }

        // Each item's date is mapped to a slot through the x labels, so setResult or
        // upDateTextForX must have filled them first.
        if (result != null && result.getDatas() != null && result.getDatas().size() > 0) {
            if (mText_X != null) {
                // With 14 or more labels, the last label is read as a number, and above 24 it
                // means a day range. Day ranges label only odd days, so 1 to 31 ends in "31" and
                // gives 31 slots, while a last label of 29 gives 30 slots. Otherwise there is one
                // slot per label.
                if (mText_X.length >= 14) {
                    int length = Integer.valueOf(mText_X[mText_X.length - 1]);
                    if (length > 24) {
                        if (length == 29) {
                            rectWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53)) / (length + 1);
                        } else {
                            rectWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53)) / (length);
                        }
                    } else {
                        rectWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53)) / mText_X.length;
                    }
                } else {
                    rectWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53)) / mText_X.length;
                }
                for (int i = 0; i < result.getDatas().size(); i++) {
                    double max;
                    double minTemp;
                    double middleTemp;
                    // Outside sleep mode, value1 is scaled against the top y label. In sleep mode
                    // the three values are stacked: max is their sum, middleTemp is the share of
                    // value2 plus value3, and minTemp is the share of value3.
                    if (!isSleep) {
                        max = Integer.parseInt(mText_Y[0]);
                        minTemp = result.getDatas().get(i).getValue1() / max;
                        middleTemp = 0;
                    } else {
                        max = result.getDatas().get(i).getValue1() + result.getDatas().get(i).getValue2() + result.getDatas().get(i).getValue3();
                        minTemp = result.getDatas().get(i).getValue3() / max;
                        middleTemp = (result.getDatas().get(i).getValue2() + result.getDatas().get(i).getValue3()) / max;
                    }
                    // The number on the first label, without any weekday line, is the value of
                    // slot 0.
                    int startIndex1 = 0;
                    if (!mText_X[0].contains("\n")) {
                        startIndex1 = Integer.valueOf(mText_X[0]);
                    } else {
                        startIndex1 = Integer.valueOf(mText_X[0].split("\n")[0]);
                    }
                    int index = 0;
                    if (result.getDatas().get(i).getDate() != null) {
                        // Dates with a space carry an hour after it. The index is that hour minus
                        // the first hour, plus 24 when the range wraps past midnight. Example:
                        // with labels starting at 22, an item at hour 3 lands in slot 3 - 22 + 24
                        // = 5, under label "3".
                        if (result.getDatas().get(i).getDate().contains(" ")) {
                            int endIndex = Integer.valueOf(result.getDatas().get(i).getDate().split(" ")[1]);

                            if (startIndex1 <= endIndex) {
                                index = endIndex - startIndex1;
                            } else {
                                index = endIndex - startIndex1 + 24;
                            }
                        } else if (result.getDatas().get(i).getDate().contains("-")) {

                            // Dates with '-' use their last part as the day. A day below the first
                            // label means the range wraps a month end, and the expression reduces
                            // to day + label count - last label - 1. Example: week labels 29 to 4
                            // (seven entries) put day 1 at 1 + 7 - 4 - 1 = 3, the slot labelled 1.
                            String[] split = result.getDatas().get(i).getDate().split("-");
                            if (split != null) {
                                int endIndex = Integer.valueOf(split[split.length - 1]);

                                if (startIndex1 <= endIndex) {
                                    index = endIndex - startIndex1;
                                } else {
                                    index = (endIndex + (mText_X.length - Integer.valueOf((mText_X[mText_X.length - 1].contains("\n")) ? mText_X[mText_X.length - 1].split("\n")[0] : mText_X[mText_X.length - 1]) - 1) + startIndex1) - startIndex1;
                                }
                            }

                        }
                    }
                    //设置矩形属性
                    lineRect = new RectF();
                    // As in the int-array mode, the bar's left edge is the slot centre and the bar
                    // is 4dp wide.
                    lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index + 0.5f);
                    lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 4);

                    lineRect.bottom = height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every;
                    // Sleep bars are layered: a tall background in textcursorcolor, drawn only
                    // when the sum is positive, then the value2 + value3 share in light blue. The
                    // common step below then draws the value3 share over both.
                    if (isSleep) {
                        lineRect.top = leftHeight_Every + 5;

                        mPaint_Rec.setColor(getResources().getColor(R.color.textcursorcolor));
                        if (max > 0) {
                            canvas.drawRoundRect(lineRect, 5, 5, mPaint_Rec);
                        }

                        lineRect.top = (float) (height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every - leftHeight_Every * (mText_Y.length - 1) * middleTemp - 1);
                        mPaint_Rec.setColor(getResources().getColor(R.color.light_blue));
                        canvas.drawRoundRect(lineRect, 5, 5, mPaint_Rec);
                    }
                    // The bar rises (y label count - 1) rows times its share above the baseline,
                    // plus 1 px. With 13 labels that is 12 rows at full scale.
                    lineRect.top = (float) (height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every - leftHeight_Every * (mText_Y.length - 1) * minTemp - 1);
                    // Here RecColor is used directly as a colour value; 0 keeps the theme blue.
                    if (RecColor == 0) {
                        mPaint_Rec.setColor(getResources().getColor(R.color.app_theme_blue));
                    } else {
                        mPaint_Rec.setColor(RecColor);
                    }

                    canvas.drawRoundRect(lineRect, 5, 5, mPaint_Rec);
                    // With downX unset, it moves to the centre of the last item's bar, truncated
                    // to int, so it never exceeds the upper end of the range checked next. In
                    // sleep mode an item whose values sum to 0 sets nothing.
                    if (downX == 0) {
                        if (max > 0) {
                            if (i == result.getDatas().size() - 1) {
                                downX = DisplayUtil.dip2px(MyApplication.getContext(), 41) + (int) (rectWeight_every * (index + 0.5f)) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                            }
                        }
                    }
                    if (selectIndex < 0) {
                        // Here the hit range is only the left half of the slot, [slot * index,
                        // slot * (index + 0.5)], plus the 41dp and 2dp offsets. The end is included:
                        // the default selection above sits on it when the slot width is even.
                        if (DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index) + DisplayUtil.dip2px(MyApplication.getContext(), 2) <= downX &&
                                downX <= DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2)) {
                            if (downX > 0) {
                                // The outline is 0.6 of a slot when slots exceed 80 px, otherwise
                                // a whole slot. With fewer than 7 labels it narrows to 0.36 of a
                                // slot. The listener receives the list position i, not the slot
                                // index.
                                float f;
                                if (rectWeight_every > 80) {
                                    f = 0.3f;
                                } else {
                                    f = 0.5f;
                                }
                                if (mText_X != null && mText_X.length < 7) {
                                    f = 0.18f;
                                }
                                lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                                lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                                lineRect.top = mBound.height() + 2;
                                lineRect.bottom = height;

                                rectleft = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                                rectright = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (index + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                                canvas.drawRoundRect(lineRect, 20, 20, mPaint_Rect);
                                if (mOnSelectListener != null) {
                                    mOnSelectListener.onSelect(i);
                                }
                            }
                        }
                    } else {
                        // With an explicit selectIndex, the outline is drawn at that slot on every
                        // iteration. The listener is called only for the item whose slot equals
                        // it.
                        float f;
                        if (rectWeight_every > 80) {
                            f = 0.3f;
                        } else {
                            f = 0.5f;
                        }
                        if (mText_X != null && mText_X.length < 7) {
                            f = 0.18f;
                        }

                        lineRect.left = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                        lineRect.right = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                        lineRect.top = mBound.height() + 2;
                        lineRect.bottom = height;

                        rectleft = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex - f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);
                        rectright = DisplayUtil.dip2px(MyApplication.getContext(), 41) + rectWeight_every * (selectIndex + f + 0.5f) + DisplayUtil.dip2px(MyApplication.getContext(), 2);

                        canvas.drawRoundRect(lineRect, 20, 20, mPaint_Rect);
                        if (mOnSelectListener != null) {
                            if (index == selectIndex) {
                                mOnSelectListener.onSelect(i);
                            }
                        }
                    }

                }
            }
        }

        // A local count that shadows the linecount field. With more than 12 labels it is 2 on a
        // view exactly 720 px wide and 1 on one exactly 1080 px wide, otherwise 0. Each unit takes
        // another 4dp off the label span.
        float linecount = 0;
        /**
         * x刻度
         */
        if (mText_X != null && mText_X.length > 1) {
            if (mText_X.length > 12) {
                if (width == 720) {
                    linecount = 2;
                }
                if (width == 1080) {
                    linecount = 1;
                }
            }
            // spacing between x labels
            int textWeight_every;
            // Normally the plot minus one slot and the extra margin is shared over count - 1 gaps.
            // With isLastDay, the plot minus 4dp is shared over count gaps. Example: a 1080 px
            // view with a 921 px plot, 36 px slots and 25 labels gives (921 - 36 - 12) / 24 = 36
            // px.
            if (!isLastDay) {

                textWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53) - rectWeight_every - DisplayUtil.dip2px(MyApplication.getContext(), 4 * linecount)) / (mText_X.length - 1);
            } else {
                textWeight_every = (width - DisplayUtil.dip2px(MyApplication.getContext(), 53) - DisplayUtil.dip2px(MyApplication.getContext(), 4)) / mText_X.length;
            }
            for (int i = 0; i < mText_X.length; i++) {

                mPaint_Text.setTextAlign(Paint.Align.CENTER);

                if (mText_X != null && mText_X.length > 0) {
                    if (downX > 0) {
                        if (rectleft < DisplayUtil.dip2px(MyApplication.getContext(), 41) + textWeight_every * (i + 0.5f) && DisplayUtil.dip2px(MyApplication.getContext(), 41) + textWeight_every * (i) < rectright) {
                            mPaint_Text.setColor(getResources().getColor(R.color.app_theme_red));
                        } else {
                            mPaint_Text.setColor(getResources().getColor(R.color.text_black));
                        }
                    } else {
                        mPaint_Text.setColor(getResources().getColor(R.color.text_black));
                    }

                }
                // Of the food mode's 25 hourly labels, only every third is drawn, with an "h"
                // suffix: 0h, 3h and so on to 21h, then the closing 0h at index 24, nine in all.
                if (isFood && mText_X.length == 25) {
                    mPaint_Text.setColor(getResources().getColor(R.color.textcursorcolor));
                    if (i % 3 == 0) {
                        canvas.drawText(mText_X[i] + "h", DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                    }
                } else {
                    mPaint_Text.setColor(getResources().getColor(R.color.texthintcolor));


                    String str = mText_X[i];
                    // Labels with a newline need StaticLayout because drawText does not break
                    // lines. The layout is moved to the label position and lifted three text
                    // heights so both lines stay above the bottom.
                    if (str != null && str.contains("\n")) {
                        StaticLayout layout = new StaticLayout(str, mPaint_Text, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        canvas.save();
                        canvas.translate(DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10 - (textHeight * 3));
                        layout.draw(canvas);
                        canvas.restore();
                    } else {
                        if (result != null) {
                            // A 12-label result from 01/01 to 31/12 covers a year by month, so
                            // each label becomes the first three characters of a month name.
                            if (mText_X.length == 12 && result.getStartDateString().contains("01/01") && result.getEndDateString().contains("31/12")) {
                                switch (i) {
                                    case 0:
                                        canvas.drawText(getResources().getString(R.string.January).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 1:
                                        canvas.drawText(getResources().getString(R.string.February).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 2:
                                        canvas.drawText(getResources().getString(R.string.March).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 3:
                                        canvas.drawText(getResources().getString(R.string.April).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 4:
                                        canvas.drawText(getResources().getString(R.string.May).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 5:
                                        canvas.drawText(getResources().getString(R.string.June).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 6:
                                        canvas.drawText(getResources().getString(R.string.July).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 7:
                                        canvas.drawText(getResources().getString(R.string.August).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 8:
                                        canvas.drawText(getResources().getString(R.string.September).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 9:
                                        canvas.drawText(getResources().getString(R.string.October).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 10:
                                        canvas.drawText(getResources().getString(R.string.November).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    case 11:
                                        canvas.drawText(getResources().getString(R.string.December).substring(0, 3), DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Labels whose first entry contains "M", and day labels ending
                                // above 24, are drawn as they are. Other numeric labels get an "h"
                                // suffix.
                                if ((mText_X[0].contains("M")) || Integer.valueOf(mText_X[mText_X.length - 1]) > 24) {
                                    canvas.drawText(mText_X[i], DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                } else {
                                    canvas.drawText(mText_X[i] + "h", DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                                }
                            }
                        } else {
                            // Without a result, food-meal labels and 12-label sets sit at i + 0.5
                            // spacings. Others sit at i spacings.
                            if (isFoodMeal || mText_X.length == 12) {
                                canvas.drawText(mText_X[i], DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * (i + 0.5f), height - 10, mPaint_Text);
                            } else {
                                canvas.drawText(mText_X[i], DisplayUtil.dip2px(MyApplication.getContext(), 43) + textWeight_every * i, height - 10, mPaint_Text);
                            }
                        }
                    }
                }
            }
        }
        // The target uses the same step as the bars and sits target / step + 1 rows above the 14dp
        // strip. Example: a 1000 target on a 200 step lies five rows above the baseline. A gray
        // pill from x = 1 to 35dp, 14dp tall, carries the value, and the line runs from there to
        // width - 16dp.
        if (targetValue > 0) {
            mPaint_Text.setColor(getResources().getColor(R.color.text_gray));


            int max = Integer.parseInt(mText_Y[mText_Y.length - 2]);


            double margin_top = (double) targetValue / (double) max;
            Typeface normal = ResourcesCompat.getFont(getContext(), R.font.nunitosans_bold);
            mPaint_Text.setTypeface(normal);
            mPaint_Text.setStrokeWidth(3);
            float y = height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - (int) (leftHeight_Every * (margin_top + 1));
            float startX = DisplayUtil.dip2px(MyApplication.getContext(), 35);
            float endX = width - DisplayUtil.dip2px(MyApplication.getContext(), 16);
            RectF rectF = new RectF();
            rectF.top = y - DisplayUtil.dip2px(MyApplication.getContext(), 7);
            rectF.bottom = y + DisplayUtil.dip2px(MyApplication.getContext(), 7);
            rectF.left = 1;
            rectF.right = startX;

            canvas.drawRoundRect(rectF, 20F, 20F, mPaint_Text);
            canvas.drawLine(startX, y, endX, y, mPaint_Text);
            mPaint_Text.setColor(getResources().getColor(R.color.app_theme_white));
            Rect boundsRect = new Rect();

            mPaint_Text.getTextBounds(targetValue + "", 0, (targetValue + "").length(), boundsRect);
            // textWidth is the left margin that centres the text in the pill. Adding half the text
            // width and 1 gives the pill's middle, which suits the centre alignment. The text
            // baseline is 4dp below the line.
            int textWidth = (int) ((startX - 1 - (boundsRect.width())) / 2);
            canvas.drawText(targetValue + "", textWidth + boundsRect.width() / 2 + 1, height - DisplayUtil.dip2px(MyApplication.getContext(), 14) - (int) ((margin_top + 1) * leftHeight_Every) + DisplayUtil.dip2px(getContext(), 4), mPaint_Text);
        }
        // Restores the text paint after the target label's bold, stroke and colour changes. The
        // typeface returns to the regular font set in init.
        mPaint_Text.setStrokeWidth(1);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.nunitosans_regular);
        mPaint_Text.setTypeface(typeface);
        mPaint_Text.setColor(getResources().getColor(R.color.text_black));
        // Limits an explicit selection to a single frame.
        selectIndex = -1;
    }

    /**
     * Read at draw time; this setter does not redraw.
     */
    public void setDay(boolean day) {
        isDay = day;
    }

    /**
     * Returns the largest entry, or 0 when none is positive. As a side effect it stores the index
     * of the last positive entry in sleepLastIndex, which the default selection relies on.
     * Example: {0, 5, 3, 0} returns 5 and sets sleepLastIndex to 2.
     */
    public int getMax(int[] data) {
        int re = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] > 0) {
                sleepLastIndex = i;
            }
            if (data[i] > re) {
                re = data[i];
            }
        }
        return re;
    }

    /**
     * Builds the x labels from the result and then redraws; a null result leaves them cleared.
     * Hourly data, meaning a space in the first item's date, gives one label per hour from the
     * first item to the last. Otherwise the start and end date strings choose a range. Call
     * setFood first, because isFood forces the fixed 25-label day.
     */
    public void setResult(MTDatasForGraphResult result) {
        this.mText_X = null;
        this.result = result;
        isLastDay = false;
        downX = 0;
        if (result != null) {
            List<MTDataForGraph> datas = result.getDatas();
            if (datas != null && datas.size() > 0) {
                if (datas.get(0).getDate() != null && datas.get(0).getDate().contains(" ")) {
                    if (isFood) {
                        // A fixed day of 25 labels: 0 to 23, then a closing 0.
                        mText_X = new String[25];
                        for (int i = 0; i <= 24; i++) {
                            mText_X[i] = String.valueOf(i);
                            if (i == 24) {
                                mText_X[i] = String.valueOf(0);
                            }
                        }
                    } else {
                        int startIndex = Integer.valueOf(datas.get(0).getDate().split(" ")[1]);
                        int endIndex = Integer.valueOf(datas.get(datas.size() - 1).getDate().split(" ")[1]);
                        // Example: first hour 8 and last hour 17 give ten labels, "8" to "17".
                        // Equal hours fall back to the full 25-label day.
                        if (startIndex < endIndex) {
                            mText_X = new String[endIndex - startIndex + 1];
                            for (int i = startIndex; i <= endIndex; i++) {
                                mText_X[i - startIndex] = String.valueOf(i);
                            }
                        } else if (startIndex == endIndex) {
                            mText_X = new String[25];
                            for (int i = 0; i <= 24; i++) {
                                mText_X[i] = String.valueOf(i);
                                if (i == 24) {
                                    mText_X[i] = String.valueOf(0);
                                }
                            }
                        } else {
                            // For a wrap past midnight, first hour 22 and last hour 6 give 24 - 22
                            // + 6 + 1 = 9 labels: "22", "23", then "0" to "6".
                            mText_X = new String[24 - startIndex + endIndex + 1];
                            int preEndIndex = 0;
                            for (int i = startIndex; i < 24; i++) {
                                mText_X[i - startIndex] = String.valueOf(i);
                                preEndIndex = i + 1 - startIndex;
                            }
                            for (int i = 0; i <= endIndex; i++) {
                                mText_X[i + preEndIndex] = String.valueOf(i);
                            }
                        }
                    }
                }
            }
            // The date strings are split on '/', and each needs at least two parts. When the
            // second parts differ by more than 1 they give the range, otherwise the first parts
            // do. A span over 12 is halved.
            if (mText_X == null) {
                if (result.getEndDateString() != null && result.getStartDateString() != null && (result.getEndDateString().contains("/")) && result.getStartDateString().contains("/")) {
                    String[] startSubs = result.getStartDateString().split("/");
                    String[] endSubs = result.getEndDateString().split("/");
                    if (startSubs != null && startSubs.length > 1 && endSubs != null && endSubs.length > 1) {
                        int startIndex;
                        int endIndex;
                        if (Integer.valueOf(endSubs[1]) - Integer.valueOf(startSubs[1]) > 1) {
                            startIndex = Integer.valueOf(startSubs[1]);
                            endIndex = Integer.valueOf(endSubs[1]);
                        } else {
                            startIndex = Integer.valueOf(startSubs[0]);
                            endIndex = Integer.valueOf(endSubs[0]);
                        }
                        int lengthIndex = endIndex - startIndex;
                        // Example: days 1 to 31 give a span of 30, halved to 15, so there are 16
                        // labels holding 1, 3, ... 31 at index day / 2. Ending on an even day such
                        // as 30 leaves that day without a label and sets isLastDay.
                        if (lengthIndex > 12) {
                            lengthIndex = lengthIndex / 2;
                        }
                        if (lengthIndex > 0) {
                            mText_X = new String[lengthIndex + 1];
                            for (int i = startIndex; i <= endIndex; i++) {
                                if (lengthIndex > 12) {
                                    if (i % 2 == 1) {
                                        mText_X[i / 2] = String.valueOf(i);
                                    }

                                    if (i == endIndex) {
                                        if (endIndex % 2 == 0) {
                                            isLastDay = true;
                                        }
                                    }
                                } else {
                                    // A span of 6 is treated as a week. Each label is the day
                                    // number, a newline and the first three characters of a
                                    // weekday name, starting from Monday. Example: 3 to 9 gives
                                    // "3" with Monday's abbreviation through "9" with Sunday's.
                                    if (lengthIndex == 6) {
                                        int index = i - startIndex;
                                        switch (index) {
                                            case 0:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_monday).substring(0, 3);
                                                break;
                                            case 1:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_tuesday).substring(0, 3);
                                                break;
                                            case 2:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_wednesday).substring(0, 3);
                                                break;
                                            case 3:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_thursday).substring(0, 3);
                                                break;
                                            case 4:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_friday).substring(0, 3);
                                                break;
                                            case 5:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_saturday).substring(0, 3);
                                                break;
                                            case 6:
                                                mText_X[index] = i + "\n" +
                                                        getResources().getString(R.string.account_alarm_set_sunday).substring(0, 3);
                                                break;
                                        }

                                    } else {
                                        mText_X[i - startIndex] = i + "";
                                    }
                                }
                            }
                        } else if (lengthIndex < 0 && lengthIndex >= -25) {

                            // For a negative span of at most 25, the seven days cross a month end.
                            // i = start + 6 - end is taken as the last day of the first month.
                            // Example: for 29 to 4 it is 31, so slots 0 to 2 get 29, 30 and 31,
                            // slots 3 to 6 get 1 to 4, and each gets its weekday.
                            mText_X = new String[7];
                            int i = (startIndex + 6) - endIndex;
                            for (int j = 0; j < mText_X.length; j++) {

                                if (i >= j + startIndex) {
                                    switch (j) {
                                        case 0:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_monday).substring(0, 3);
                                            break;
                                        case 1:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_tuesday).substring(0, 3);
                                            break;
                                        case 2:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_wednesday).substring(0, 3);
                                            break;
                                        case 3:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_thursday).substring(0, 3);
                                            break;
                                        case 4:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_friday).substring(0, 3);
                                            break;
                                        case 5:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_saturday).substring(0, 3);
                                            break;
                                        case 6:
                                            mText_X[j] = j + startIndex + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_sunday).substring(0, 3);
                                            break;
                                    }
                                }
                            }
                            for (int j = 0; j <= mText_X.length; j++) {

                                if (i < j + startIndex) {
                                    switch (j) {
                                        case 0:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_monday).substring(0, 3);
                                            break;
                                        case 1:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_tuesday).substring(0, 3);
                                            break;
                                        case 2:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_wednesday).substring(0, 3);
                                            break;
                                        case 3:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_thursday).substring(0, 3);
                                            break;
                                        case 4:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_friday).substring(0, 3);
                                            break;
                                        case 5:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_saturday).substring(0, 3);
                                            break;
                                        case 6:
                                            mText_X[j] = j + startIndex - i + "\n" +
                                                    getResources().getString(R.string.account_alarm_set_sunday).substring(0, 3);
                                            break;
                                    }
                                }
                            }
                        } else {
                            // Any other span, including a start equal to the end, gets the 25
                            // hourly labels.
                            mText_X = new String[25];
                            for (int i = 0; i <= 24; i++) {
                                mText_X[i] = String.valueOf(i);
                                if (i == 24) {
                                    mText_X[i] = String.valueOf(0);
                                }
                            }
                        }
                    }
                    // A span of 1 yields two labels, which are replaced by the single label "00".
                    if (mText_X.length == 2) {
                        mText_X = new String[]{"00"};
                    }
                }
            }
        }
        postInvalidate();

    }

    /**
     * setResult resets this to false and may set it again, so call this after setResult.
     */
    public void setLastDay(boolean isLastDay) {
        this.isLastDay = isLastDay;
    }

    /**
     * Read at draw time: it selects 13 grid lines and the stacked three-part bars in the result
     * mode.
     */
    public void setSleep(boolean sleep) {
        isSleep = sleep;
    }

    /**
     * Read at draw time; when set, onDraw uses 13 grid lines.
     */
    public void setSleepTime(boolean sleepTime) {
        isSleepTime = sleepTime;
    }

    public boolean isAcitity() {
        return isAcitity;
    }

    /**
     * Read at draw time; when set, only three y labels are drawn.
     */
    public void setAcitity(boolean acitity) {
        isAcitity = acitity;
    }

    public boolean isFoodMeal() {
        return isFoodMeal;
    }

    /**
     * getText_Y reads this, so set it before upData. At draw time it also widens int-array bars,
     * makes the bar colour follow RecColor, and keeps x labels centred when there is no result.
     */
    public void setFoodMeal(boolean foodMeal) {
        isFoodMeal = foodMeal;
    }

    /**
     * 获取y刻度
     */
    public String[] getText_Y(int[] data) {
        // Builds 13 descending y labels. It starts from the data maximum, or 8000 for null data,
        // and raises it to the target. It then rounds up to a multiple of 60 in the food-meal
        // mode, or 1200 otherwise, and splits the result into 12 equal steps.
        double result = 8000;
        if (data != null) {
            double max = getMax(data);
            // With no positive entry the scale becomes 0 only when RecColor is 0; otherwise it
            // stays at 8000.
            if (max < 1) {
                if (RecColor == 0) {
                    result = max;
                }
            } else {
                result = max;
            }
        }
        if (targetValue > result) {
            result = targetValue;
        }

        String[] y;
        if (isFoodMeal) {
            // Example: a maximum of 130 rounds up to 180 (3 × 60), giving a step of 15 and labels
            // 180, 165, ... 0. A zero scale becomes 60.
            if (result == 0) {
                result = 60;
            }
            if (result % 60 != 0) {
                result = (int) ((result / 60) + 1) * 60;
            }
            y = new String[13];
            int every = (int) (result / 12);
            y[0] = every * 12 + "";
            y[1] = every * 11 + "";
            y[2] = every * 10 + "";
            y[3] = every * 9 + "";
            y[4] = every * 8 + "";
            y[5] = every * 7 + "";
            y[6] = every * 6 + "";
            y[7] = every * 5 + "";
            y[8] = every * 4 + "";
            y[9] = every * 3 + "";
            y[10] = every * 2 + "";
            y[11] = every * 1 + "";
            y[12] = 0 + "";

        } else {
            // Example: a maximum of 5000 rounds up to 6000, giving a step of 500 and labels 6000,
            // 5500, ... 0. A zero scale stays 0 here, so every label reads 0.
            if (result % 1200 != 0) {

                result = (int) ((result / 1200) + 1) * 1200;
            }
            y = new String[13];
            int every = (int) (result / 12);
            y[0] = every * 12 + "";
            y[1] = every * 11 + "";
            y[2] = every * 10 + "";
            y[3] = every * 9 + "";
            y[4] = every * 8 + "";
            y[5] = every * 7 + "";
            y[6] = every * 6 + "";
            y[7] = every * 5 + "";
            y[8] = every * 4 + "";
            y[9] = every * 3 + "";
            y[10] = every * 2 + "";
            y[11] = every * 1 + "";
            y[12] = 0 + "";
        }

        return y;
    }

    /**
     * Width takes the spec size unless the mode is unspecified, in which case it is 0. Height is
     * 200dp for wrap_content or an unspecified mode, and the spec size only when exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);// 精确模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);// 精确值或wrap_content情况下的最大值

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 处理视图尺寸是wrap_content的情况
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            // 如果没有指定，默认为0
            width = 0;
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = DisplayUtil.dip2px(MyApplication.getContext(), 200);
        } else {
            height = heightSize;
        }


        // 设置视图的尺寸
        setMeasuredDimension(width, height);
    }

    /**
     * getText_Y reads this when no entry is positive, and both bar paths read it at draw time.
     */
    public void setRecColor(int recColor) {
        RecColor = recColor;
    }

    /**
     * setResult and onDraw both read this, so set it before setResult.
     */
    public void setFood(boolean food) {
        isFood = food;
    }

    /**
     * Called from onDraw with the selected index: the array index in the int-array mode, the list
     * position in the result mode.
     */
    public interface onSelectListener {
        void onSelect(int index);
    }

    /**
     * Only ACTION_DOWN is handled. A press inside the plot's x range and the band checked below
     * stores its x and redraws, and onDraw turns that x into a selection. The View result is
     * returned, so later events in the gesture depend on the view being clickable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (DisplayUtil.dip2px(MyApplication.getContext(), 37) <= event.getX() && event.getX() <= width - DisplayUtil.dip2px(MyApplication.getContext(), 16)) {
                    // With 15 lines the plot is 14 rows tall, so this band runs from the top grid
                    // line down to the baseline.
                    if (leftHeight_Every <= event.getY() && event.getY() <= leftHeight_Every * 13) {
                        downX = (int) event.getX();
                        postInvalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
