/*
 * Draws a segmented range bar with labels above and below it, colours one segment, and places a
 * marker at a fractional position along the bar. By default it has four segments, three top labels
 * and four bottom labels. setThreeRatio and setTemp switch it to three segments by hiding the
 * third segment and a label. Both set flags that setData and setRatio read, so either one must be
 * called before those. setRatio greys every segment, paints the chosen one, and replaces the
 * previous marker with a newly inflated tag whose left margin comes from the screen width.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

import java.util.List;

public class SegemtationSeekView extends LinearLayout {
    TextView topValue1, topValue2, topValue3;
    TextView bottomValue1, bottomValue2, bottomValue3, bottomValue4;
    /**
     * Full display width in pixels; setRatio derives segment widths from it rather than from the
     * bar's measured width.
     */
    int screenWidth;
    /**
     * The marker currently shown in ratioLayout; it is null until the first setRatio call, and
     * each later call removes and replaces it.
     */
    View view;
    /**
     * Set by setThreeRatio: three segments, with a double-width middle one.
     */
    boolean ThreeRatio;
    /**
     * Set by setTemp: three equal segments, with three of the top spacer views shown.
     */
    boolean Temp;
    LinearLayout topLayout, bottomLayout;
    RelativeLayout ratioLayout;
    View topWeight1, topWeight2, topWeight3, topWeight4;
    View ratioView1, ratioWeight1;
    View ratioView2, ratioWeight2;
    View ratioView3, ratioWeight3;
    View ratioView4;

    public SegemtationSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.segmentation_seek, this);

        topWeight1 = view.findViewById(R.id.top_weight1);
        topValue1 = (TextView) view.findViewById(R.id.top_value1);

        topWeight2 = view.findViewById(R.id.top_weight2);
        topValue2 = (TextView) view.findViewById(R.id.top_value2);

        topWeight3 = view.findViewById(R.id.top_weight3);
        topValue3 = (TextView) view.findViewById(R.id.top_value3);

        topWeight4 = view.findViewById(R.id.top_weight4);
        topLayout = (LinearLayout) view.findViewById(R.id.top_layout);

        ratioView1 = view.findViewById(R.id.ratio_view1);
        ratioWeight1 = view.findViewById(R.id.ratio_weight1);

        ratioView2 = view.findViewById(R.id.ratio_view2);
        ratioWeight2 = view.findViewById(R.id.ratio_weight2);

        ratioView3 = view.findViewById(R.id.ratio_view3);
        ratioWeight3 = view.findViewById(R.id.ratio_weight3);

        ratioView4 = view.findViewById(R.id.ratio_view4);
        ratioLayout = (RelativeLayout) view.findViewById(R.id.ratio_layout);

        bottomValue1 = (TextView) view.findViewById(R.id.bottom_value1);

        bottomValue2 = (TextView) view.findViewById(R.id.bottom_value2);

        bottomValue3 = (TextView) view.findViewById(R.id.bottom_value3);

        bottomValue4 = (TextView) view.findViewById(R.id.bottom_value4);

        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);

        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        // The top spacer views start hidden; only setTemp shows some of them.
        topWeight1.setVisibility(View.GONE);
        topWeight2.setVisibility(View.GONE);
        topWeight3.setVisibility(View.GONE);
        topWeight4.setVisibility(View.GONE);
    }


    public void setTemp() {
        topWeight1.setVisibility(View.VISIBLE);
        topWeight2.setVisibility(View.VISIBLE);
        topWeight4.setVisibility(View.VISIBLE);
        Temp = true;
        topValue2.setVisibility(View.GONE);
        // One weighted WRAP_CONTENT params object is shared by both remaining top labels, so they
        // split the row equally, one aligned right and one aligned left.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        topValue1.setLayoutParams(layoutParams);
        topValue1.setGravity(Gravity.RIGHT);
        topValue3.setLayoutParams(layoutParams);
        topValue3.setGravity(Gravity.LEFT);
        // The middle segment and its bottom label take weight 1 here, against 2 in setThreeRatio.
        ratioView2.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayUtil.dip2px(getContext(), 2), 1f));
        ratioView3.setVisibility(View.GONE);
        ratioWeight3.setVisibility(View.GONE);
        bottomValue2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bottomValue3.setVisibility(View.GONE);

    }

    public void setThreeRatio() {
        ThreeRatio = true;
        topValue2.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        layoutParams.setMargins(0, 0, 0, 0);
        topValue1.setLayoutParams(layoutParams);
        topValue3.setLayoutParams(layoutParams);
        // Weight 2 makes the middle segment double width, which is why setRatio divides by four
        // width units in this mode and doubles the middle offset.
        ratioView2.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayUtil.dip2px(getContext(), 2), 2f));
        ratioView3.setVisibility(View.GONE);
        ratioWeight3.setVisibility(View.GONE);
        bottomValue2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        bottomValue3.setVisibility(View.GONE);
    }

    /**
     * The three-segment modes need at least two top and three bottom values, and the default mode
     * needs three and four; shorter lists make List.get throw. In three-segment modes the last
     * bottom value goes to bottomValue4 because bottomValue3 is hidden.
     */
    public void setData(List<String> topValue, List<String> bottomValue) {

        if (ThreeRatio || Temp) {
            topValue1.setText(topValue.get(0));
            topValue3.setText(topValue.get(1));
            bottomValue1.setText(bottomValue.get(0));
            bottomValue2.setText(bottomValue.get(1));
            bottomValue4.setText(bottomValue.get(2));
        } else {
            topValue1.setText(topValue.get(0));
            topValue2.setText(topValue.get(1));
            topValue3.setText(topValue.get(2));
            bottomValue1.setText(bottomValue.get(0));
            bottomValue2.setText(bottomValue.get(1));
            bottomValue3.setText(bottomValue.get(2));
            bottomValue4.setText(bottomValue.get(3));
        }

    }

    public void setRatio(int position, float positionOffset, int color) {
        // Every segment is first reset to this neutral colour, so only the segment at position
        // ends up highlighted.
        int ratio = R.color.textcursorcolor;
        GradientDrawable ratio1 = (GradientDrawable) ratioView1.getBackground();
        // mutate gives this view its own drawable state, so recolouring it does not change other
        // views that share the same drawable resource.
        ratio1.mutate();
        ratio1.setColor(getResources().getColor(ratio));

        ratioView2.setBackgroundColor(getResources().getColor(ratio));

        ratioView3.setBackgroundColor(getResources().getColor(ratio));

        GradientDrawable ratio3 = (GradientDrawable) ratioView4.getBackground();
        ratio3.mutate();
        ratio3.setColor(getResources().getColor(ratio));
        // position is 1-based, and values outside 1 to 4 leave every segment neutral. In
        // three-segment modes, 3 means the last segment, ratioView4, because ratioView3 is hidden.
        switch (position) {
            case 1:
                GradientDrawable background = (GradientDrawable) ratioView1.getBackground();
                background.setColor(getResources().getColor(color));
                break;

            case 2:
                ratioView2.setBackgroundColor(getResources().getColor(color));

                break;
            case 3:
                if (ThreeRatio || Temp) {
                    GradientDrawable backgroun1 = (GradientDrawable) ratioView4.getBackground();
                    backgroun1.setColor(getResources().getColor(color));
                } else {
                    ratioView3.setBackgroundColor(getResources().getColor(color));
                }
                break;
            case 4:
                GradientDrawable backgroun = (GradientDrawable) ratioView4.getBackground();
                backgroun.setColor(getResources().getColor(color));
                break;
        }


        // Segment width in pixels is the screen width, less 90dp, plus 2dp per gap, divided by the
        // number of width units. For example, if dip2px gives 270 for 90dp and 6 for 2dp on a
        // 1080-pixel screen, the default width is (1080 - 270 + 18) / 4 = 207.
        int width;
        if (ThreeRatio) {
            width = (screenWidth - DisplayUtil.dip2px(getContext(), 90) + DisplayUtil.dip2px(getContext(), 2) * 2) / 4;
        } else if (Temp) {
            width = (screenWidth - DisplayUtil.dip2px(getContext(), 90) + DisplayUtil.dip2px(getContext(), 2) * 2) / 3;
        } else {
            width = (screenWidth - DisplayUtil.dip2px(getContext(), 90) + DisplayUtil.dip2px(getContext(), 2) * 3) / 4;
        }

        // Removing the previous marker keeps only one tag on the bar.
        if (view != null) {
            ratioLayout.removeView(view);
        }

        view = LayoutInflater.from(getContext()).inflate(R.layout.blood_seek_top_tag, null);

        ImageView image = (ImageView) view.findViewById(R.id.blood_top_tag);
        View line = view.findViewById(R.id.blood_top_line);
        GradientDrawable imageBackgroud = (GradientDrawable) image.getBackground();
        // Mutated for the same reason as the segments, so each marker keeps its own colour.
        imageBackgroud.mutate();
        imageBackgroud.setColor(getResources().getColor(color));
        line.setBackgroundColor(getResources().getColor(color));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin;
        if (ThreeRatio) {
            if (position == 2) {
                // The middle segment spans two units, so the offset is doubled, and one unit for
                // the first segment plus one gap come before it.
                margin = (int) (width + positionOffset * width * 2 + (position - 1) * DisplayUtil.dip2px(getContext(), 2));
            } else if (position == 1) {
                // The first segment starts at the left edge.
                margin = (int) (width * positionOffset);
            } else {
                // For position 3 this is width * (3 + offset) plus two gaps: one unit for the
                // first segment and two for the double-width middle.
                margin = (int) (width * (position + positionOffset) + (position - 1) * DisplayUtil.dip2px(getContext(), 2));
            }
        } else {
            // Each segment before position adds one width and one gap. With width 207, a gap of 6,
            // position 2 and offset 0.5, this gives 207 * 1.5 + 6 = 316.
            margin = (int) (width * (position + positionOffset - 1) + (position - 1) * DisplayUtil.dip2px(getContext(), 2));
        }
        // Pulls the tag 6dp to the left, clamped at 0. If 6dp is 18 pixels, a margin of 316
        // becomes 298.
        layoutParams.setMargins(margin > DisplayUtil.dip2px(getContext(), 6) ? margin - DisplayUtil.dip2px(getContext(), 6) : 0, 0, 0, 0);
        view.setLayoutParams(layoutParams);
        ratioLayout.addView(view);
    }

}
