/*
 * Draws a filled region bounded on one side by a quadratic curve that spans the view's width, and
 * can add a circle to the same path. setPoint stores the start, end and control positions as
 * fractions, along with a flag that picks the edge, and triggers a redraw. onDraw turns those
 * fractions into pixel points on every draw. drawShadowArea fills the polygon between the curve's
 * chord and one edge, then onDraw appends the curve to the same path and fills again, covering the
 * area between curve and edge.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

public class Bezier extends View {
	private Paint mPaint;
	private int width;
	private int height;
	
	private PointF start;
	private PointF end;
	private PointF control;
	
	private int CircleX;
	private int CircleY;
	private int CircleRadius;
	Path path;
	
	int bgColor;
    float startf;
    float endf;
    float controlf;
    
    boolean top;

    public Bezier(Context context) {
		super(context);
		initPaint();
	}

    public Bezier(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaint();
    }

    public Bezier(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPaint();
    }

	private void initPaint(){
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(8f);
        mPaint.setStyle(Style.STROKE);
        mPaint.setTextSize(60);
        
        path = new Path();
     
        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control = new PointF(0, 0);
      
        bgColor  = R.color.icon_color;
    }

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        path.reset();
        width = this.getWidth();
        height = this.getHeight();
        
        
        start.x = 0;
        end.x = width;
        
        // A positive fraction is measured from the top edge when top is set and from the bottom
        // edge otherwise: height 400 and startf 0.25 give start.y 100 with top and 300 without.
        // Zero or a negative value pins the point to the top or bottom edge.
        if(startf > 0){
		   if(top)
			   start.y = height * startf;
		   else
			   start.y = height * (1 - startf);
        }else{
        	if(top)
            	start.y = 0;
        	else
            	start.y = (float) height;  
        }
        if(endf > 0){
        	if(top)
        		end.y = height * endf;
        	else
        		end.y = height * (1 - endf);
        }else{
        if(top)
            end.y = 0;
        else
        	end.y = (float) height;
        }

        if(top)
        	control.y = 0;
        else
        	control.y = height;
        
        
        // When controlf is not positive, control.x keeps whatever the previous draw left, starting
        // from 0.
        if(controlf > 0){
        	control.x =   width * controlf;
        }
      
        // add the circle to the path, mirrored vertically when drawing from the top
        if(CircleX != 0 && CircleX != 0){
        	mPaint.setStyle(Style.STROKE);
        	mPaint.setStrokeWidth(1f);  
	        mPaint.setColor(getResources().getColor(bgColor));
	        if(!top)
	        	path.addCircle(CircleX, CircleY, DisplayUtil.dip2px(getContext(), CircleRadius), Path.Direction.CW);
	        else
	        	path.addCircle(CircleX, height - CircleY, DisplayUtil.dip2px(getContext(), CircleRadius), Path.Direction.CW);

        }
        

        //draw bezier line
        mPaint.setAntiAlias(true); 
        mPaint.setStyle(Style.FILL);  
        mPaint.setColor(getResources().getColor(bgColor));  
        // drawShadowArea both adds the polygon to path and draws it, so it must run after any
        // circle is added and before the curve is appended; the final drawPath then fills polygon,
        // circle and curve together.
        drawShadowArea(canvas, start,end );
     
        path.moveTo(start.x, start.y);
        path.quadTo(control.x, control.y, end.x, end.y);
        canvas.drawPath(path, mPaint);
	}
	
	public void SetBgColor(int color){
		bgColor = color;
	}
	
	public void setPoint(float startpf, float endpf, float controlpf, boolean top)
	{
		this.startf = startpf;
		this.endf = endpf;
		this.controlf = controlpf;
		this.top = top;
		invalidate();
	}
	  /**
	   * Neither setCircle nor setCircleRadius calls invalidate, so new values show on the next
	   * redraw; a CircleX of 0 leaves the circle out.
	   */
	  public void setCircle(int x, int y)
	    {
		  CircleX = x;
		  CircleY = y;
		 
	    }
	    
	  public void setCircleRadius(int radius)
	    {
		  CircleRadius = radius;
		 
	    }
	private void drawShadowArea(Canvas canvas,PointF start,PointF end)
    {    

		if(top){
			path.moveTo(start.x, start.y);   
			path.lineTo(0, height);  
			path.lineTo(width, height);  
			path.lineTo(end.x, end.y);  
		
		}else{ 
			path.moveTo(0, 0);   
			path.lineTo(start.x, start.y);   
			path.lineTo(end.x, end.y);
			path.lineTo(width, 0);  
      }
       
        path.close();
        canvas.drawPath(path, mPaint);

    }    
}
