/*
 * Covers the whole view with a mild_black fill and, once a circle centre is set, leaves a circular
 * window in it. The circle is added clockwise while the border rectangle is traced the other way,
 * so under the path's default winding fill the circle's inside stays unpainted. setCircle and
 * setCircleRadius only store values that the next onDraw uses.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

public class TransparentCricleView extends View {

    public TransparentCricleView(Context context) {
        super(context);
        initPaint();
    }

    public TransparentCricleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TransparentCricleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    //画笔
    private Paint mPaint;
    //路径
    Path path;
    //起点
    private PointF start;
    //终点
    private PointF end;
    //控制点
    private PointF control;
    //控件宽
    private int width;
    //控件高
    private int height;
    //圆心X坐标
    private int CircleX;
    //圆心Y坐标
    private int CircleY;
    //圆半径
    private int CircleRadius;

    /**
     * 初始化画笔
     */
    private void initPaint() {
        //构建画笔
        mPaint = new Paint();
        //设置线宽
        mPaint.setStrokeWidth(8L);
        //设置文本大小
        mPaint.setTextSize(60);
        path = new Path();
        start = new PointF(0, 0);
        end = new PointF(0, 0);
        control = new PointF(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        //获取当前控件的宽
        width = getWidth();
        //获取当前控件的高
        height = getHeight();
        //给起点和终点重新赋值
        start.x = 0;
        end.x = width;
        start.y = 0;
        end.y = height;
        // The hole is added only when both coordinates are nonzero, so a centre with x or y of 0
        // gives a fully filled view. The radius is in dp and converted to pixels.
        if (CircleX != 0 && CircleY != 0) {
            mPaint.setStyle(Paint.Style.STROKE);//空心
            mPaint.setStrokeWidth(1);//线宽
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.zxing_transparent));
            path.addCircle(CircleX, CircleY, DisplayUtil.dip2px(getContext(), CircleRadius), Path.Direction.CW);
        }
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStyle(Paint.Style.FILL);//填充
        //设置画笔颜色
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.mild_black));

        //移动到起始点
        path.moveTo(start.x, start.y);
        //绘制控件边框矩形
        path.lineTo(start.x, end.y);
        path.lineTo(end.x, end.y);
        path.lineTo(end.x, start.y);

        //在路径的端点和初始点之间画一条直线，封闭路径
        path.close();
        //绘制
        canvas.drawPath(path, mPaint);
        super.onDraw(canvas);
    }

    /**
     * 设置圆心位置
     * @param X
     * @param Y
     */
    public void setCircle(int X, int Y) {
        // No redraw is requested here; call invalidate afterwards for the change to show.
        this.CircleX = X;
        this.CircleY = Y;
    }

    /**
     * 设置圆的半径
     * @param radius
     */
    public void setCircleRadius(int radius) {
        this.CircleRadius = radius;
    }

}
