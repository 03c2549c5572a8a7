/*
 * Draws a dark overlay over the whole view with an optional rounded-rectangle hole, whose bounds
 * and corner radius are set through setRect and setRectRadius and read on every onDraw. The hole
 * appears because the rounded rectangle is added clockwise while the outer rectangle is traced
 * counter-clockwise on screen. Under the path's default winding fill the two cancel inside the
 * rectangle, so that area stays unpainted.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

/**
 * 矩形
 */

public class TransparentRectangleView extends View {

    private int width;
    private int height;
    private Paint mPaint;
    Path path;
    private PointF start;
    private PointF end;
    private PointF control;
    private int RectEndX;
    private int RectEndY;
    private int RectStartX;
    private int RectStartY;
    /**
     * Corner radius as passed to DisplayUtil.dip2px; onDraw converts it on every draw and uses the
     * result for both the x and y radius.
     */
    private int RectRadius;

    public TransparentRectangleView(Context context) {
        super(context);
        initPaint();
    }

    public TransparentRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TransparentRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(8);
        mPaint.setTextSize(60);

        path = new Path();
        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control = new PointF(0, 0);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The same Path object is reused across frames, so it must be cleared first or shapes from
        // earlier draws would pile up in it.
        path.reset();
        //用getWidth和getHeight也是可得到宽和高
        width = getWidth();
        height = getHeight();

        start.x=0;
        end.x=width;

        start.y=0;
        end.y=height;

        // With the default RectEndX of 0 no hole is added, and the overlay covers the whole view.
        if (RectEndX!=0&&RectEndX!=0){
              mPaint.setStyle(Paint.Style.STROKE);
              mPaint.setStrokeWidth(1);
              mPaint.setColor(ContextCompat.getColor(getContext(), R.color.zxing_transparent));
              Log.w( "onDraw: ",RectStartX+"---->"+RectStartY+"---->"+RectEndX+"---->"+RectEndY);
              path.addRoundRect(new RectF(RectStartX,RectStartY,RectEndX,RectEndY),DisplayUtil.dip2px(getContext(),RectRadius),DisplayUtil.dip2px(getContext(),RectRadius), Path.Direction.CW);
        }
        // 锯齿抗
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(getContext(),R.color.mild_black));
        //1.两个锚点成一条线，这是path的起点，moveto是将画笔移动到指定的起始位置，而非画线
        path.moveTo(start.x, start.y);

        // The outer edge runs top-left, bottom-left, bottom-right, top-right, opposite to the
        // hole's clockwise direction; giving both the same direction would fill the hole.
        path.lineTo(start.x, end.y);
        path.lineTo(end.x, end.y);
        path.lineTo(end.x, start.y);
        path.close();
        canvas.drawPath(path,mPaint);
        super.onDraw(canvas);
    }

    /**
     * Values are view pixel coordinates used as-is for the hole; nothing here triggers a redraw,
     * so they take effect on the next onDraw.
     */
    public void setRect (int RectStartX,int RectStartY,int RectEndX,int RectEndY){
          this.RectStartX =RectStartX;
          this.RectStartY = RectStartY;
          this.RectEndX =  RectEndX;
          this.RectEndY =  RectEndY;
    }

    public void setRectRadius(int radius) {
        this.RectRadius =radius;
    }
}
