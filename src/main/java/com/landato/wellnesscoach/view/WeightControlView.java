/*
 * Draws a two-part horizontal line in which the first part takes a given share of the width and
 * the second part takes the rest.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

public class WeightControlView extends LinearLayout {

    View weightLine1,weightLine2;
    public WeightControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.weight_control_view, this);
        weightLine1 = view.findViewById(R.id.weight_line1);
        weightLine2 = view.findViewById(R.id.weight_line2);
    }
    public View getWeightLine1(){
        return weightLine1;
    }

    public void setLineBg(int res){
         weightLine1.setBackgroundResource(res);
    }
    public void percent(float percent){
         weightLine1.setLayoutParams(new LayoutParams(0, DisplayUtil.dip2px(getContext(),3), percent));
        weightLine2.setLayoutParams(new LayoutParams(0, DisplayUtil.dip2px(getContext(),3), 1-percent));
    }
}
