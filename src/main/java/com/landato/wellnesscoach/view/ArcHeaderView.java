package com.landato.wellnesscoach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.R;

/**
 * The colored header behind the title bar of the dashboard and chart screens. It fills its width
 * in the app's theme color; the bottom edge bows down into an arc whose lowest point, at the
 * middle, is the view's bottom and whose ends sit a fifth of the height higher.
 */
public class ArcHeaderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArcHeaderView(Context context) {
        super(context);
        init();
    }

    public ArcHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float arcDepth = height / 5f;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height - arcDepth);
        // A quadratic curve passes halfway to its control point, so a control point at
        // height + arcDepth puts the curve's middle exactly on the bottom edge.
        path.quadTo(width / 2f, height + arcDepth, 0, height - arcDepth);
        path.close();
        canvas.drawPath(path, paint);
    }
}
