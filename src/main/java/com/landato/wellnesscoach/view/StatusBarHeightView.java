/*
 * Pads a layout for the status bar: it reads the system status bar height and, depending on
 * use_type, either measures itself to exactly that height or keeps normal LinearLayout measuring
 * with that height as top padding.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.landato.wellnesscoach.R;

public class StatusBarHeightView extends LinearLayout {
	private int statusBarHeight;
	
	private int type;
	
	public StatusBarHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Looks up the platform dimension by name. If it is missing the id is 0 and
		// statusBarHeight stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.StatusBarHeightView);
			type = a.getInt(R.styleable.StatusBarHeightView_use_type, 0);
			a.recycle();
		}
		
		// Values other than 0 and 1 get neither the top padding nor the fixed height.
		if (type == 1) {
			setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(),getPaddingBottom());
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Type 0, the default, ignores the height spec and its children's sizes.
		if (type == 0) {
			setMeasuredDimension( 
					getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec), 
					statusBarHeight);
		}else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
