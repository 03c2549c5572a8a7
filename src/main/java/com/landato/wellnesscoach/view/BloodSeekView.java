/*
 * Shows a horizontal scale of six colored segments with five value labels above and five below,
 * plus a top and a bottom tag marker. The constructor inflates R.layout.bloodseek into this layout
 * and caches the label and segment views; setData fills the labels and setRatio places and colors
 * the tags. setRatio measures against the default display's width, read once in the constructor,
 * so tag positions follow the screen width rather than this view's measured width.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

import java.util.List;

public class BloodSeekView extends LinearLayout{

	TextView bloodTopValue1,bloodTopValue2,bloodTopValue3,bloodTopValue4,bloodTopValue5;
	View bloodRatioLeft,bloodRatio2,bloodRatio3,bloodRatio4,bloodRatio5,bloodRatioRight;
	TextView bloodBottomValue1,bloodBottomValue2,bloodBottomValue3,bloodBottomValue4,bloodBottomValue5;
	View topView,bottomView;
	
	int screenWidth;
	RelativeLayout bloodRatioLyaout;

	public BloodSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.bloodseek, this);
		bloodTopValue1 = (TextView) view.findViewById(R.id.blood_top_value1);
		bloodTopValue2 = (TextView) view.findViewById(R.id.blood_top_value2);
		bloodTopValue3 = (TextView) view.findViewById(R.id.blood_top_value3);
		bloodTopValue4 = (TextView) view.findViewById(R.id.blood_top_value4);
		bloodTopValue5 = (TextView) view.findViewById(R.id.blood_top_value5);
		bloodRatioLeft = view.findViewById(R.id.blood_ratio_left);
		bloodRatio2 = view.findViewById(R.id.blood_ratio2);
		bloodRatio3 = view.findViewById(R.id.blood_ratio3);
		bloodRatio4 = view.findViewById(R.id.blood_ratio4);
		bloodRatio5 = view.findViewById(R.id.blood_ratio5);
		bloodRatioRight = view.findViewById(R.id.blood_ratio_right);
		bloodBottomValue1 = (TextView) view.findViewById(R.id.blood_bottom_value1);
		bloodBottomValue2 = (TextView) view.findViewById(R.id.blood_bottom_value2);
		bloodBottomValue3 = (TextView) view.findViewById(R.id.blood_bottom_value3);
		bloodBottomValue4 = (TextView) view.findViewById(R.id.blood_bottom_value4);
		bloodBottomValue5 = (TextView) view.findViewById(R.id.blood_bottom_value5);
		bloodRatioLyaout = (RelativeLayout) view.findViewById(R.id.blood_ratio_layout);
		
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
        screenWidth = wm.getDefaultDisplay().getWidth(); 
        
	}

	/**
	 * Each list needs at least five entries because indices 0 to 4 are read unchecked; extra
	 * entries are ignored.
	 */
	public void setData(List<String> topData,List<String> bottomData) {
		bloodTopValue1.setText(topData.get(0));
		bloodTopValue2.setText(topData.get(1));
		bloodTopValue3.setText(topData.get(2));
		bloodTopValue4.setText(topData.get(3));
		bloodTopValue5.setText(topData.get(4));
		bloodBottomValue1.setText(bottomData.get(0));
		bloodBottomValue2.setText(bottomData.get(1));
		bloodBottomValue3.setText(bottomData.get(2));
		bloodBottomValue4.setText(bottomData.get(3));
		bloodBottomValue5.setText(bottomData.get(4));
	}
	
	public  void setRatio(int aIndex,int bIndex,float aToRight,float bToRight,int aColor,int bColor){
		// Screen width less a 90dp allowance and five 2dp gaps, each converted with
		// DisplayUtil.dip2px, then split into seven blocks by integer division.
		int totlewidth =  (screenWidth - DisplayUtil.dip2px(getContext(), 90) - DisplayUtil.dip2px(getContext(), 2) * 5);
	   
		int blockw = totlewidth/7;
	
		// Tags from a previous call are removed before new ones are inflated, so repeated calls
		// leave one top and one bottom tag.
		if(topView != null && bottomView != null){
			bloodRatioLyaout.removeView(topView);
			bloodRatioLyaout.removeView(bottomView);
		}
		
		// Inflated without a parent, so the RelativeLayout params set below are the only layout
		// params the tags get.
		topView = LayoutInflater.from(getContext()).inflate(R.layout.blood_seek_top_tag, null);
		bottomView = LayoutInflater.from(getContext()).inflate(R.layout.blood_seek_bottom_tag, null);
		ImageView topTag = (ImageView)topView.findViewById(R.id.blood_top_tag);
		View topLine = topView.findViewById(R.id.blood_top_line);
		
		// aColor and bColor are color resource ids, resolved through getResources().getColor.
		GradientDrawable myGrad = (GradientDrawable)topTag.getBackground();
		myGrad.setColor(getResources().getColor(aColor));
		myGrad.mutate();
		topLine.setBackgroundColor(getResources().getColor(aColor));
		
		ImageView bottomTag = (ImageView)bottomView.findViewById(R.id.blood_bottom_tag);
		View bottomLine = bottomView.findViewById(R.id.blood_bottom_line);
		
		GradientDrawable myGrad1 = (GradientDrawable)bottomTag.getBackground();
		myGrad1.setColor(getResources().getColor(bColor));
		myGrad1.mutate();
		bottomLine.setBackgroundColor(getResources().getColor(bColor));
        RelativeLayout.LayoutParams aparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
        aparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
     
        // Left margin of the top tag in pixels. Below index 2 the truncated offset aToRight *
        // blockw is doubled; from index 2 on it is (aIndex + aToRight) * blockw plus one 2dp gap
        // per index. Both subtract 6dp. With blockw 111 and 6dp and 2dp converting to 18 and 6,
        // aIndex 3 and aToRight 0.5 give (int)(388.5 - 18) + 18 = 388, and aIndex 1 with 0.5 gives
        // 55 * 2 - 18 = 92.
        int atop = (aIndex < 2) ? ((int)(aToRight * blockw)) * 2 - DisplayUtil.dip2px(getContext(), 6): (int)((aIndex + aToRight) * blockw -DisplayUtil.dip2px(getContext(), 6))  + DisplayUtil.dip2px(getContext(), 2) * aIndex;
        
        // Same calculation for the bottom tag from bIndex and bToRight.
        int btop = (bIndex < 2) ? ((int)(bToRight * blockw))* 2  - DisplayUtil.dip2px(getContext(), 6) : (int)((bIndex + bToRight) * blockw -DisplayUtil.dip2px(getContext(), 6))  + DisplayUtil.dip2px(getContext(), 2) * bIndex;
   
        aparams.setMargins(atop, 0, 0, 0); 
        bparams.setMargins(btop, 0, 0, 0); 
        topView.setLayoutParams(aparams);
        bottomView.setLayoutParams(bparams);
        
        int white = R.color.textcursorcolor;
        
        // Every segment is first reset to R.color.textcursorcolor so only the segments named in
        // this call stay highlighted. The rounded end segments have GradientDrawable backgrounds
        // that are mutated before recoloring so the change does not spread to other drawables
        // loaded from the same resource.
        GradientDrawable myGrad2 = (GradientDrawable)bloodRatioLeft.getBackground();
        myGrad2.mutate();
		myGrad2.setColor(getResources().getColor(white));
		
        GradientDrawable myGrad3 = (GradientDrawable)bloodRatioRight.getBackground();
        myGrad3.mutate();
		myGrad3.setColor(getResources().getColor(white));
	
		
		bloodRatio2.setBackgroundColor(getResources().getColor(white));

		bloodRatio3.setBackgroundColor(getResources().getColor(white));

		bloodRatio4.setBackgroundColor(getResources().getColor(white));

		bloodRatio5.setBackgroundColor(getResources().getColor(white));
		
		// Indices 1 to 6 map to the left end, segments 2 to 5 and the right end; any other index
		// attaches no tag and colors nothing.
		switch (aIndex) {

		case 1:
			bloodRatioLyaout.addView(topView);
			GradientDrawable myGrad4 = (GradientDrawable)bloodRatioLeft.getBackground();
			myGrad4.mutate();
			myGrad4.setColor(getResources().getColor(aColor));
			break;
		case 2:
			bloodRatioLyaout.addView(topView);
			bloodRatio2.setBackgroundColor(getResources().getColor(aColor));
			break;
		case 3:
			bloodRatioLyaout.addView(topView);
			bloodRatio3.setBackgroundColor(getResources().getColor(aColor));
			break;
		case 4:
			bloodRatioLyaout.addView(topView);
			bloodRatio4.setBackgroundColor(getResources().getColor(aColor));
			break;
		case 5:
			bloodRatioLyaout.addView(topView);
			bloodRatio5.setBackgroundColor(getResources().getColor(aColor));
			break;
		case 6:
			bloodRatioLyaout.addView(topView);
			GradientDrawable myGrad5 = (GradientDrawable)bloodRatioRight.getBackground();
			myGrad5.mutate();
			myGrad5.setColor(getResources().getColor(aColor));
			break;
		default:
			break;
	 }
		
	// Runs after the top switch, so when both indices match that segment ends up in bColor.
	switch (bIndex) {

	case 1:
		bloodRatioLyaout.addView(bottomView);
		GradientDrawable myGrad6 = (GradientDrawable)bloodRatioLeft.getBackground();
		myGrad6.mutate();
		myGrad6.setColor(getResources().getColor(bColor));
		break;
	case 2:
		bloodRatioLyaout.addView(bottomView);
		bloodRatio2.setBackgroundColor(getResources().getColor(bColor));
		break;
	case 3:
		bloodRatioLyaout.addView(bottomView);
		bloodRatio3.setBackgroundColor(getResources().getColor(bColor));
		break;
	case 4:
		bloodRatioLyaout.addView(bottomView);
		bloodRatio4.setBackgroundColor(getResources().getColor(bColor));
		break;
	case 5:
		bloodRatioLyaout.addView(bottomView);
		bloodRatio5.setBackgroundColor(getResources().getColor(bColor));
		break;
	case 6:
		bloodRatioLyaout.addView(bottomView);
		GradientDrawable myGrad5 = (GradientDrawable)bloodRatioRight.getBackground();
		myGrad5.mutate();
		myGrad5.setColor(getResources().getColor(bColor));
		break;
	default:
		break;
 }
	}

	
}
