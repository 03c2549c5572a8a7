/*
 * Draws a series as one stroked path through its points, then, when enabled, marks each point with
 * a dot or a capped, centred image. The points come in x order from the base class, so the path
 * runs left to right. The paint and path are reused by every draw.
 */
package com.landato.wellnesscoach.graph.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.graph.GraphView;

/**
 * A series drawn as straight lines from point to point, with each point marked by a dot or, when
 * set, a small image.
 */
public class LineGraphSeries<E extends DataPointInterface> extends Series<E> {

    private static final float LINE_WIDTH_DP = 2;
    private static final float DOT_RADIUS_DP = 3;
    /** The largest side of a point image. */
    private static final float IMAGE_SIZE_DP = 12;

    private int color = Color.BLACK;
    private boolean drawDataPoints;
    private Drawable dataPointImage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset at the start of each draw, so it holds only the current points.
     */
    private final Path path = new Path();

    public LineGraphSeries(E[] data) {
        super(data);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Whether each point is marked.
     */
    public void setDrawDataPoints(boolean drawDataPoints) {
        this.drawDataPoints = drawDataPoints;
    }

    /**
     * Marks each point with the drawable resource instead of a dot.
     */
    public void setDrawDataPointsImg(int resId, Context context) {
        dataPointImage = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void draw(GraphView graphView, Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        // Pixels per dp, which turns the dp constants into pixels: at density 2 the line is 4 px
        // wide and a dot's radius 6 px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                graphView.getResources().getDisplayMetrics());
        path.reset();
        for (int i = 0; i < data.size(); i++) {
            E point = data.get(i);
            float x = graphView.xToPixel(point.getX());
            float y = graphView.yToPixel(point.getY(), this);
            // The first point starts the path; a lineTo without a moveTo would begin at the canvas
            // origin.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH_DP * density);
        canvas.drawPath(path, paint);

        if (!drawDataPoints) {
            return;
        }
        // Only the dots use this fill style; the image is drawn without the paint.
        paint.setStyle(Paint.Style.FILL);
        for (E point : data) {
            float x = graphView.xToPixel(point.getX());
            float y = graphView.yToPixel(point.getY(), this);
            if (dataPointImage != null) {
                int max = Math.round(IMAGE_SIZE_DP * density);
                // Each side is the image's own size capped at max, or max when the drawable
                // reports no size: at density 2, max is 24, so a 48×16 image is drawn 24×16.
                int w = dataPointImage.getIntrinsicWidth() > 0 ? Math.min(dataPointImage.getIntrinsicWidth(), max) : max;
                int h = dataPointImage.getIntrinsicHeight() > 0 ? Math.min(dataPointImage.getIntrinsicHeight(), max) : max;
                // Centres the image on the point: with x = 100 and w = 24 it spans 88 to 112.
                dataPointImage.setBounds(Math.round(x - w / 2f), Math.round(y - h / 2f), Math.round(x + w / 2f), Math.round(y + h / 2f));
                dataPointImage.draw(canvas);
            } else {
                canvas.drawCircle(x, y, DOT_RADIUS_DP * density, paint);
            }
        }
    }
}
