/*
 * Horizontal scroll view whose scrolling can be switched on and off and which keeps focus searches
 * away from its children. Scrolling is off until setScrollingEnabled(true); while off, both touch
 * handlers return false, so the view neither intercepts nor consumes touches and they stay with
 * its children or return to its parent.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	private boolean mScrollable = false;
	

	
	   private MultitouchListener onMultitouchListener;
	   
	    public MultitouchListener getOnMultitouchListener() {
	        return onMultitouchListener;
	    }

	    public void setOnMultitouchListener( MultitouchListener onMultitouchListener )
	    {
	        this.onMultitouchListener = onMultitouchListener;
	    }
	   
	    public interface MultitouchListener
	    {
	        void onMultiplePointers();
	    }
	    

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}
        
	@Override
	   public ArrayList< View > getFocusables( int direction )
	    {
	        return new ArrayList < View > ();
	    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
			
	}
	   
	 @Override
	    protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec )
	 {
	        super.onMeasure( widthMeasureSpec , heightMeasureSpec );

	        
	    }
	 
	    @Override
	    protected boolean onRequestFocusInDescendants( int direction , Rect previouslyFocusedRect )
	    {
	        return true;
	    }
}
