/*
 * Shows a bar split into two colored segments, three text labels above it, and one colored marker
 * placed along the bar. setData fills the labels. Each setRatio call recolors the segments,
 * removes the marker added by the previous call and adds a new one, positioned from the screen
 * width captured in the constructor.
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

public class TwoSectionSeekView extends LinearLayout {
	TextView topValue1;
	TextView topValue2;
	TextView topValue3;
	RelativeLayout topLayout;
	View ratioView1;
	View ratioWeight1;
	View ratioView2;
	/**
	 * Marker added by the last setRatio call; the constructor's local of the same name does not
	 * set it, so it is null until the first call and nothing is removed then.
	 */
	View view;
	RelativeLayout ratioLayout;
	int screenWidth;
	public TwoSectionSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = inflate(context, R.layout.two_section_seek, this);
		topValue1 = (TextView) view.findViewById(R.id.top_value1);
		topValue2 = (TextView) view.findViewById(R.id.top_value2);
		topValue3 = (TextView) view.findViewById(R.id.top_value3);
		topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
		ratioView1 = view.findViewById(R.id.ratio_view1);
		ratioWeight1 = view.findViewById(R.id.ratio_weight1);
		ratioView2 = view.findViewById(R.id.ratio_view2);
		ratioLayout = (RelativeLayout) view.findViewById(R.id.ratio_layout);
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}
	/**
	 * Expects at least three entries; a shorter list throws IndexOutOfBoundsException.
	 */
	public void setData(List<String> list) {
		topValue1.setText(list.get(0));
		topValue2.setText(list.get(1));
		topValue3.setText(list.get(2));

	}
	/**
	 * i picks the segment, 1 or 2, to paint with the color resource id, and any other value leaves
	 * both in the base color but still places the marker; tag is the marker's offset inside
	 * segment i, measured in segment widths.
	 */
	public void setRatio(int i,float tag,int color) {
		GradientDrawable myGrad = (GradientDrawable)ratioView1.getBackground();
		// mutate gives this drawable its own state, so recoloring it does not change other views
		// that share the same background resource.
		myGrad.mutate();

		myGrad.setColor(getResources().getColor(R.color.textcursorcolor));

		ratioView2.setBackgroundColor(getResources().getColor(R.color.textcursorcolor));
		switch (i) {
			case 1:
				myGrad.setColor(getResources().getColor(color));
				break;
			case 2:
				ratioView2.setBackgroundColor(getResources().getColor(color));
				break;
			default:
				break;
		}
		//计算每两个textview之间的距离
		int TVWidth = (screenWidth - DisplayUtil.dip2px(getContext(), 90) + DisplayUtil.dip2px(getContext(), 2))/2;
		//布局中存在多个标签，随着点击次数的增多，标签也在增多，此处先移除旧标签
		if(view != null)
			ratioLayout.removeView(view);
		//加载新的标签布局
		view = LayoutInflater.from(getContext()).inflate(R.layout.blood_seek_top_tag, null);
		ImageView myImageView = (ImageView)view.findViewById(R.id.blood_top_tag);
		View myLine = view.findViewById(R.id.blood_top_line);
		//获取背景
		GradientDrawable tagG = (GradientDrawable)myImageView.getBackground();
		tagG.setColor(getResources().getColor(color));
		tagG.mutate();
		myLine.setBackgroundColor(getResources().getColor(color));
		//计算出标签到左侧的距离
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Example: if dip2px returns 270 for 90 and 6 for 2 on a 1080-pixel screen, TVWidth is
		// (1080-270+6)/2 = 408, and i = 2 with tag = 0.5 gives 1.5*408 + 6 = 618; the margin then
		// moves left by dip2px(6), or clamps to 0 when not above it.
		int leftMargin = (int)((tag + i-1) * TVWidth + (i-1) * DisplayUtil.dip2px(getContext(), 2));
		//左移图片宽度的一半
		lp.setMargins(leftMargin > DisplayUtil.dip2px(getContext(), 6) ? leftMargin - DisplayUtil.dip2px(getContext(), 6) : 0, 0, 0, 0);
		view.setLayoutParams(lp);
		ratioLayout.addView(view);
	}

}
