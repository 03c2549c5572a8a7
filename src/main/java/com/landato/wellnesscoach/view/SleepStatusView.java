/*
 * Draws a sleep-stage chart: three dashed guide lines for awake, light sleep and deep sleep above
 * a dashed baseline, stage labels on the left, start and end times under the baseline, and a row
 * of bars laid end to end whose widths follow each segment's value3 against the summed sleeptime.
 * setResult stores the data, sums value3 into sleeptime, derives the two clock times and requests
 * a redraw. onDraw then reads those fields together with the width and height that onMeasure
 * recorded. The per-stage totals are added up only while bars are drawn, so their getters reflect
 * the last drawn pass.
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
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class SleepStatusView extends View {

    private Paint mPaint_Rect;
    private TextPaint mPaint_Tex;
    /**
     * Pixel width of the light-sleep label. The chart area starts at 20dp plus this width, so the
     * guides, the bars and the start time all share that left edge.
     */
    private int textWidth;
    /**
     * Four guide lines give three equal gaps in the spacing that onDraw computes.
     */
    private int linecount = 4;
    private int width;
    private int height;
    private MTDatasForGraphResult result;
    private String awake = "";
    private String lightsleep = "";
    private String deepSleep = "";
    /**
     * Defaults shown until setResult finds positive start and end timestamps.
     */
    private String starttime = "00:01";
    private String endtime = "08:00";
    /**
     * Divisor for the bar widths. It is 360 until setResult replaces it with the summed value3,
     * and no bars are drawn while it is 0.
     */
    private int sleeptime = 6 * 60;

    public SleepStatusView(Context context) {
        super(context);
        init(context, null);
    }

    public SleepStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SleepStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint_Rect = new Paint();
        mPaint_Tex = new TextPaint();
        mPaint_Rect.setColor(Color.GRAY);
        mPaint_Rect.setAntiAlias(true);
        mPaint_Rect.setStyle(Paint.Style.FILL);

        Typeface future = ResourcesCompat.getFont(context, R.font.nunitosans_regular);
        mPaint_Tex.setTypeface(future);
        mPaint_Tex.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 10));
        mPaint_Tex.setColor(getResources().getColor(R.color.text_black));

        awake = getResources().getString(R.string.tracking_sleep_history_data_1);
        deepSleep = getResources().getString(R.string.tracking_sleep_history_data_3);
        lightsleep = getResources().getString(R.string.tracking_sleep_history_data_2);

        //获取文字的宽度
        Rect rect_time = new Rect();
        // Measured once here with the text size set above, so a later change of text size would
        // not move the chart's left edge.
        mPaint_Tex.getTextBounds(lightsleep, 0, lightsleep.length(), rect_time);
        textWidth = rect_time.width();
        mpath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint mPaint = new Paint();
        // Dashes of 15px drawn and 15px skipped, with a phase of 1.
        PathEffect mPathEffect = new DashPathEffect(new float[]{15, 15, 15, 15}, 1);
        mPaint.setPathEffect(mPathEffect);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(getResources().getColor(R.color.texthintcolor));

        awakeheight = DisplayUtil.dip2px(MyApplication.getContext(), 8);
        // The baseline sits 14dp above the bottom, which leaves room for the time labels drawn
        // 10dp below it.
        bottomheight = height - DisplayUtil.dip2px(MyApplication.getContext(), 14);
        // The path is cleared only here; each later moveTo/lineTo pair appends another segment to
        // it.
        mpath.reset();
        mpath.moveTo(DisplayUtil.dip2px(MyApplication.getContext(), 20) + textWidth, bottomheight);
        mpath.lineTo(width - DisplayUtil.dip2px(MyApplication.getContext(), 16), bottomheight);
        canvas.drawPath(mpath, mPaint);

        mpath.moveTo(DisplayUtil.dip2px(MyApplication.getContext(), 20) + textWidth, awakeheight);
        mpath.lineTo(width - DisplayUtil.dip2px(MyApplication.getContext(), 16), awakeheight);
        canvas.drawPath(mpath, mPaint);

        mPaint_Tex.setTextAlign(Paint.Align.LEFT);
        mPaint_Tex.setColor(getResources().getColor(R.color.text_black));
        canvas.drawText(awake, DisplayUtil.dip2px(MyApplication.getContext(), 16),
                DisplayUtil.dip2px(MyApplication.getContext(), 12), mPaint_Tex);

        int leftHeight_Every1 = height - DisplayUtil.dip2px(MyApplication.getContext(), 8);
        // Spreads the guides over height minus 8dp minus 14dp. At density 1 and a height of 200,
        // the gap is (192 - 14) / 3 = 59, deepheight is 200 - 22 - 59 = 119 and lightheight is 200
        // - 22 - 118 = 60. The awake guide is at 8 and the baseline at 186.
        leftHeight_Every = (leftHeight_Every1 - DisplayUtil.dip2px(MyApplication.getContext(), 14)) / (linecount - 1);
        deepheight = height - DisplayUtil.dip2px(MyApplication.getContext(), 8) - DisplayUtil.dip2px(MyApplication.getContext(), 14) - leftHeight_Every;
        lightheight = height - DisplayUtil.dip2px(MyApplication.getContext(), 8) - DisplayUtil.dip2px(MyApplication.getContext(), 14) - 2 * leftHeight_Every;

        mpath.moveTo(DisplayUtil.dip2px(MyApplication.getContext(), 20) + textWidth, lightheight);
        mpath.lineTo(width - DisplayUtil.dip2px(MyApplication.getContext(), 16), lightheight);
        canvas.drawPath(mpath, mPaint);

        mpath.moveTo(DisplayUtil.dip2px(MyApplication.getContext(), 20) + textWidth, deepheight);
        mpath.lineTo(width - DisplayUtil.dip2px(MyApplication.getContext(), 16), deepheight);
        canvas.drawPath(mpath, mPaint);

        mPaint_Tex.setColor(getResources().getColor(R.color.text_black));
        // Each label's baseline sits one or two gaps plus 4dp down (63 and 122 in the 200px
        // example), near the light and deep guides.
        canvas.drawText(lightsleep, DisplayUtil.dip2px(MyApplication.getContext(), 16),
                leftHeight_Every + DisplayUtil.dip2px(MyApplication.getContext(), 4), mPaint_Tex);
        canvas.drawText(deepSleep, DisplayUtil.dip2px(MyApplication.getContext(), 16),
                2 * leftHeight_Every + DisplayUtil.dip2px(MyApplication.getContext(), 4), mPaint_Tex);

        mPaint_Tex.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(starttime, DisplayUtil.dip2px(MyApplication.getContext(), 20) + textWidth,
                bottomheight + DisplayUtil.dip2px(MyApplication.getContext(), 10), mPaint_Tex);
        mPaint_Tex.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText(endtime, width - DisplayUtil.dip2px(MyApplication.getContext(), 16),
                bottomheight + DisplayUtil.dip2px(MyApplication.getContext(), 10), mPaint_Tex);

        // Width of the chart between its left edge (20dp + textWidth) and its right edge (width -
        // 16dp).
        int allWidth = width - DisplayUtil.dip2px(MyApplication.getContext(), 36) - textWidth;

        if (result != null && result.getDatas() != null && result.getDatas().size() > 0) {
            // Skipping this block when sleeptime is 0 keeps the division below from running with a
            // zero divisor.
            if (sleeptime > 0) {
                awaketime = 0;
                lighttime = 0;
                deeptime = 0;
                float ts = DisplayUtil.dip2px(MyApplication.getContext(), 20) + textWidth;
                String tmp = "";
                for (int i = 0; i < result.getDatas().size(); i++) {
                    // Entries with value3 of 0 or less draw nothing and do not update tmp. An
                    // entry whose date equals the last drawn entry's date is skipped, so only runs
                    // of the same date next to each other are merged.
                    if (result.getDatas().get(i).getValue3() > 0) {
                        if (!tmp.equals(result.getDatas().get(i).getDate())) {
                            tmp = result.getDatas().get(i).getDate();
                            RectF rectF = new RectF();
                            rectF.left = ts;
                            // The bar starts where the previous one ended, and its width is value3
                            // divided by sleeptime, scaled by allWidth.
                            rectF.right = (float) (ts + (result.getDatas().get(i).getValue3() / sleeptime) * allWidth);
                            rectF.bottom = bottomheight;
                            // Codes 1, 2 and 3 pick the awake, light or deep guide as the bar's
                            // top, along with a colour and a running total. With any other or
                            // empty code, top stays at the RectF default of 0 and the last colour
                            // set is reused.
                            if (result.getDatas().get(i).getProductList() != null
                                    && !"".equals(result.getDatas().get(i).getProductList())) {
                                if ("1".equals(result.getDatas().get(i).getProductList())) {
                                    rectF.top = awakeheight;
                                    mPaint_Rect.setColor(getResources().getColor(R.color.textcursorcolor));
                                    // Stage totals are added here during drawing and are reset to
                                    // zero before each pass over the bars and in setResult.
                                    awaketime += result.getDatas().get(i).getValue3();
                                }
                                if ("2".equals(result.getDatas().get(i).getProductList())) {
                                    rectF.top = lightheight;
                                    mPaint_Rect.setColor(getResources().getColor(R.color.light_blue));
                                    lighttime += result.getDatas().get(i).getValue3();
                                }
                                if ("3".equals(result.getDatas().get(i).getProductList())) {
                                    rectF.top = deepheight;
                                    deeptime += result.getDatas().get(i).getValue3();
                                    mPaint_Rect.setColor(getResources().getColor(R.color.app_theme_blue));
                                }
                            }
                            canvas.drawRoundRect(rectF, 0, 5, mPaint_Rect);

                            // Chaining left edges lays the bars side by side from the start time
                            // toward the end time.
                            ts = rectF.right;
                        }
                    }
                }
            }
        }
    }

    Path mpath;
    int leftHeight_Every;
    private int awaketime;
    private int lighttime;
    private int deeptime;
    private int bottomheight;
    private int awakeheight;
    private int deepheight;
    private int lightheight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With an UNSPECIFIED width the view measures to 0 width. The value is also kept in a
        // field that onDraw uses instead of getWidth().
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            this.width = widthSize;
        } else {
            this.width = 0;
        }

        // Wrap-content or unspecified heights fall back to 200dp; an exact height is used as
        // given.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            this.height = DisplayUtil.dip2px(MyApplication.getContext(), 200);
        } else {
            this.height = heightSize;
        }

        this.setMeasuredDimension(width, height);
    }

    public void setResult(MTDatasForGraphResult result) {
        this.result = result;
        // A null result is stored as-is: totals, sleeptime and times keep their old values, and
        // onDraw then draws no bars.
        if (result != null) {
            List<MTDataForGraph> datas = result.getDatas();
            // The totals are zeroed here and filled in again only by the next onDraw.
            sleeptime = 0;
            awaketime = 0;
            lighttime = 0;
            deeptime = 0;
            if (datas != null && datas.size() > 0) {
                String tmp = "";
                for (MTDataForGraph data : datas) {
                    // Uses the same merging of consecutive equal dates as onDraw but includes
                    // entries whose value3 is not positive, so the sum can differ from the bars
                    // actually drawn.
                    if (!tmp.equals(data.getDate())) {
                        tmp = data.getDate();
                        sleeptime += data.getValue3();
                    }
                }
                // The first entry's value1 gives the start and the last entry's value2 gives the
                // end. If either is not positive, the previous times are kept.
                if (datas.get(0).getValue1() > 0 && datas.get(datas.size() - 1).getValue2() > 0) {
                    // "%.0f" with Locale.ENGLISH rounds to a whole number in ASCII digits, and
                    // appending "000" multiplies it by 1000 before MTUtils converts it to a date
                    // string.
                    String ts = MTUtils.timeStamp2Date(new BigDecimal(String.format(Locale.ENGLISH, "%.0f", datas.get(0).getValue1())).toString() + "000", null);
                    String tt = MTUtils.timeStamp2Date(new BigDecimal(String.format(Locale.ENGLISH, "%.0f", datas.get(datas.size() - 1).getValue2())).toString() + "000", null);
                    if (ts != null && ts.contains(":")) {
                        String[] arr = ts.split(" ");
                        // Only a result of exactly two space-separated parts is used. Its second
                        // part is cut to the first five characters, so "23:10:05" becomes "23:10".
                        if (arr != null && arr.length == 2) {
                            starttime = arr[1].trim().substring(0, 5);
                        }
                    }
                    if (tt != null && tt.contains(":")) {
                        String[] arr = tt.split(" ");
                        if (arr != null && arr.length == 2) {
                            endtime = arr[1].trim().substring(0, 5);
                        }
                    }
                }
            }
        }
        // postInvalidate can be called from any thread, so the data may be set off the UI thread.
        postInvalidate();
    }

    public String getStarttime() {
        return starttime;
    }

    /**
     * Overwritten by the next setResult whose timestamps are both positive.
     */
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * Returns the total from the last onDraw pass. It is 0 right after setResult until the view
     * has been drawn again.
     */
    public int getAwaketime() {
        return awaketime;
    }

    /**
     * Overwritten by the next draw that has bars, and zeroed by setResult.
     */
    public void setAwaketime(int awaketime) {
        this.awaketime = awaketime;
    }

    public int getLighttime() {
        return lighttime;
    }

    public void setLighttime(int lighttime) {
        this.lighttime = lighttime;
    }

    public int getDeeptime() {
        return deeptime;
    }

    public void setDeeptime(int deeptime) {
        this.deeptime = deeptime;
    }
}
