package com.landato.wellnesscoach.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.graph.series.DataPointInterface;
import com.landato.wellnesscoach.graph.series.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * A line graph of one or more series over a scrollable x window, such as weights over days.
 * <p>
 * The plotting area is what is left of the view once the labels have their room: the vertical
 * labels on the left (with the left unit above them), the labels of percent series on the right
 * when a right unit is set, and the horizontal labels, one or more lines each, below. An x value
 * maps linearly from the viewport's x window onto the area's width; a y value from the viewport's
 * y range (or a percent series' own range) onto its height, growing upwards.
 * <p>
 * Tapping near a point (within 24 dp) marks it with a vertical line and tells its series' tap
 * listener. A scrollable viewport can be dragged sideways; a scalable one pinched.
 */
public class GraphView extends View {

    private static final float TAP_RADIUS_DP = 24;
    private static final float LABEL_GAP_DP = 4;
    private static final int GRID_COLOR = 0xFFE5E5E5;

    private final Viewport viewport = new Viewport(this);
    private GridLabelRenderer gridLabelRenderer;
    private final List<Series<?>> seriesList = new ArrayList<>();
    private boolean hideVerticalLines;
    /** The pixel x of the marked point, or 0 for none. */
    private float valuepointX;
    private String leftUnit;
    private String rightUnit;
    /** The target line's y value, or 0 for none. */
    private double target;

    private final RectF content = new RectF();
    private final List<Double> leftValues = new ArrayList<>();
    private final List<String> leftLabels = new ArrayList<>();
    private final List<Double> rightValues = new ArrayList<>();
    private final List<String> rightLabels = new ArrayList<>();
    private final List<Double> bottomValues = new ArrayList<>();
    private final List<String[]> bottomLabels = new ArrayList<>();
    private double rightMin;
    private double rightMax;
    private float lineHeight;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor;
    private final int targetColor;
    private final int markerColor;

    private final int touchSlop;
    private final ScaleGestureDetector scaleDetector;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean scaled;
    private double scrollLow;
    private double scrollHigh;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridLabelRenderer = new GridLabelRenderer(this);
        textColor = ContextCompat.getColor(context, R.color.text_gray);
        targetColor = ContextCompat.getColor(context, R.color.app_theme_red);
        markerColor = ContextCompat.getColor(context, R.color.texthintcolor);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAround(detector.getFocusX(), detector.getScaleFactor());
                return true;
            }
        });
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    /**
     * Puts the label settings back to their defaults.
     */
    public void initGridLabelRenderer() {
        gridLabelRenderer = new GridLabelRenderer(this);
    }

    /**
     * True to leave out the vertical grid lines at the horizontal labels.
     */
    public void HideVerticalLines(boolean hide) {
        hideVerticalLines = hide;
        invalidate();
    }

    /**
     * Marks the pixel column x with a vertical line, as a tap does; 0 removes the mark.
     */
    public void setValuepointX(float x) {
        valuepointX = x;
        invalidate();
    }

    /**
     * Removes every series and the mark of a tapped point.
     */
    public void ClearData() {
        seriesList.clear();
        valuepointX = 0;
        invalidate();
    }

    public void addSeries(Series<?> series) {
        seriesList.add(series);
        invalidate();
    }

    /**
     * The unit written above the left labels, or null for none.
     */
    public void setLeftUnit(String unit) {
        leftUnit = unit;
        invalidate();
    }

    /**
     * The unit written above the right labels, or null for no right axis. The right axis labels
     * the range of the percent series.
     */
    public void setRightUnit(String unit) {
        rightUnit = unit;
        invalidate();
    }

    /**
     * Draws a dashed target line at the y value, or none for 0.
     */
    public void SetTarget(double target) {
        this.target = target;
        invalidate();
    }

    double getDataMinX() {
        double min = Double.POSITIVE_INFINITY;
        for (Series<?> series : seriesList) {
            if (!series.isEmpty()) {
                min = Math.min(min, series.getLowestValueX());
            }
        }
        return Double.isInfinite(min) ? 0 : min;
    }

    double getDataMaxX() {
        double max = Double.NEGATIVE_INFINITY;
        for (Series<?> series : seriesList) {
            if (!series.isEmpty()) {
                max = Math.max(max, series.getHighestValueX());
            }
        }
        return Double.isInfinite(max) ? 0 : max;
    }

    /**
     * The lowest y of the series drawn against the graph's range; with only percent series, the
     * bottom of their ranges.
     */
    double getDataMinY() {
        double min = Double.POSITIVE_INFINITY;
        double percentMin = Double.POSITIVE_INFINITY;
        for (Series<?> series : seriesList) {
            if (series.isPercent()) {
                percentMin = Math.min(percentMin, series.getSeriesMinY());
            } else if (!series.isEmpty()) {
                min = Math.min(min, series.getLowestValueY());
            }
        }
        if (Double.isInfinite(min)) {
            min = percentMin;
        }
        return Double.isInfinite(min) ? 0 : min;
    }

    double getDataMaxY() {
        double max = Double.NEGATIVE_INFINITY;
        double percentMax = Double.NEGATIVE_INFINITY;
        for (Series<?> series : seriesList) {
            if (series.isPercent()) {
                percentMax = Math.max(percentMax, series.getSeriesMaxY());
            } else if (!series.isEmpty()) {
                max = Math.max(max, series.getHighestValueY());
            }
        }
        if (Double.isInfinite(max)) {
            max = percentMax;
        }
        return Double.isInfinite(max) ? 0 : max;
    }

    /**
     * The pixel column of an x value, as last laid out.
     */
    public float xToPixel(double x) {
        double min = viewport.getCurrentMinX();
        double span = viewport.getCurrentMaxX() - min;
        if (span <= 0) {
            return content.centerX();
        }
        return (float) (content.left + (x - min) / span * content.width());
    }

    /**
     * The pixel row of a y value of a series (null for the graph's own range), as last laid out.
     */
    public float yToPixel(double y, Series<?> series) {
        if (series != null && series.isPercent()) {
            return yToPixel(y, series.getSeriesMinY(), series.getSeriesMaxY());
        }
        return yToPixel(y, viewport.getCurrentMinY(), viewport.getCurrentMaxY());
    }

    private float yToPixel(double y, double min, double max) {
        double span = max - min;
        if (span <= 0) {
            return content.centerY();
        }
        return (float) (content.bottom - (y - min) / span * content.height());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Works out the labels and the plotting area they leave.
     */
    private void computeLayout() {
        GridLabelRenderer renderer = gridLabelRenderer;
        renderer.adjustSteps();
        textPaint.setTextSize(renderer.getTextSize());
        textPaint.setTypeface(renderer.getTextFont());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        lineHeight = fm.descent - fm.ascent;
        float gap = dp(LABEL_GAP_DP);

        leftValues.clear();
        leftLabels.clear();
        float leftWidth = leftUnit != null ? textPaint.measureText(leftUnit) : 0;
        for (double value : renderer.getVerticalLabelValues()) {
            String label = renderer.getVerticalAxisFormatter().formatLabel(value, false);
            leftValues.add(value);
            leftLabels.add(label);
            leftWidth = Math.max(leftWidth, textPaint.measureText(label));
        }

        rightValues.clear();
        rightLabels.clear();
        float rightWidth = 0;
        if (rightUnit != null) {
            rightMin = 0;
            rightMax = 100;
            for (Series<?> series : seriesList) {
                if (series.isPercent()) {
                    rightMin = series.getSeriesMinY();
                    rightMax = series.getSeriesMaxY();
                    break;
                }
            }
            rightWidth = textPaint.measureText(rightUnit);
            for (double value : renderer.getRightLabelValues(rightMin, rightMax)) {
                String label = renderer.getLabelFormatter().formatLabel(value, false);
                rightValues.add(value);
                rightLabels.add(label);
                rightWidth = Math.max(rightWidth, textPaint.measureText(label));
            }
        }

        bottomValues.clear();
        bottomLabels.clear();
        int lines = 1;
        float widestBottom = 0;
        for (double value : renderer.getHorizontalLabelValues()) {
            String[] label = renderer.getLabelFormatter().formatLabel(value, true).split("\n");
            bottomValues.add(value);
            bottomLabels.add(label);
            lines = Math.max(lines, label.length);
            for (String line : label) {
                widestBottom = Math.max(widestBottom, textPaint.measureText(line));
            }
        }

        boolean units = leftUnit != null || rightUnit != null;
        content.left = getPaddingLeft() + leftWidth + gap;
        content.right = getWidth() - getPaddingRight() - (rightUnit != null ? rightWidth + gap : Math.max(widestBottom / 2, gap));
        content.top = getPaddingTop() + (units ? lineHeight + gap : lineHeight / 2);
        content.bottom = getHeight() - getPaddingBottom() - lines * lineHeight - gap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeLayout();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float gap = dp(LABEL_GAP_DP);
        float centerOffset = -(fm.ascent + fm.descent) / 2;
        textPaint.setColor(textColor);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(GRID_COLOR);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < leftValues.size(); i++) {
            float y = yToPixel(leftValues.get(i), null);
            canvas.drawLine(content.left, y, content.right, y, linePaint);
            canvas.drawText(leftLabels.get(i), content.left - gap, y + centerOffset, textPaint);
        }
        if (leftUnit != null) {
            canvas.drawText(leftUnit, content.left - gap, content.top - gap - fm.descent, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < rightValues.size(); i++) {
            float y = yToPixel(rightValues.get(i), rightMin, rightMax);
            canvas.drawText(rightLabels.get(i), content.right + gap, y + centerOffset, textPaint);
        }
        if (rightUnit != null) {
            canvas.drawText(rightUnit, content.right + gap, content.top - gap - fm.descent, textPaint);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < bottomValues.size(); i++) {
            float x = xToPixel(bottomValues.get(i));
            if (!hideVerticalLines) {
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            String[] label = bottomLabels.get(i);
            for (int line = 0; line < label.length; line++) {
                canvas.drawText(label[line].trim(), x, content.bottom + gap - fm.ascent + line * lineHeight, textPaint);
            }
        }

        if (viewport.isDrawBorder()) {
            linePaint.setColor(viewport.getBorderColor());
            canvas.drawRect(content, linePaint);
        }

        if (target != 0) {
            float y = yToPixel(target, null);
            if (y >= content.top && y <= content.bottom) {
                linePaint.setColor(targetColor);
                linePaint.setStrokeWidth(dp(1));
                linePaint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));
                canvas.drawLine(content.left, y, content.right, y, linePaint);
                linePaint.setPathEffect(null);
            }
        }

        canvas.save();
        canvas.clipRect(content);
        for (Series<?> series : seriesList) {
            series.draw(this, canvas);
        }
        canvas.restore();

        if (valuepointX != 0 && valuepointX >= content.left && valuepointX <= content.right) {
            linePaint.setColor(markerColor);
            linePaint.setStrokeWidth(dp(1));
            canvas.drawLine(valuepointX, content.top, valuepointX, content.bottom, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (viewport.isScalable()) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                computeLayout();
                downX = event.getX();
                lastX = downX;
                dragging = false;
                scaled = false;
                scrollLow = Math.min(getDataMinX(), viewport.getCurrentMinX());
                scrollHigh = Math.max(getDataMaxX(), viewport.getCurrentMaxX());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaled = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaled) {
                    return true;
                }
                if (!dragging && viewport.isScrollable() && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollBy(event.getX() - lastX);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && !scaled) {
                    tapAt(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the x window with a drag of dx pixels, keeping it within the data and the window the
     * drag began with.
     */
    private void scrollBy(float dx) {
        double min = viewport.getCurrentMinX();
        double span = viewport.getCurrentMaxX() - min;
        if (span <= 0 || content.width() <= 0) {
            return;
        }
        double newMin = min - dx / content.width() * span;
        newMin = Math.max(scrollLow, Math.min(newMin, scrollHigh - span));
        float moved = (float) ((min - newMin) / span * content.width());
        viewport.moveXWindow(newMin, newMin + span);
        if (valuepointX != 0) {
            valuepointX += moved;
        }
        invalidate();
    }

    /**
     * Widens (factor below 1) or narrows the x window around the pixel column focusX.
     */
    private void scaleAround(float focusX, float factor) {
        double min = viewport.getCurrentMinX();
        double span = viewport.getCurrentMaxX() - min;
        if (span <= 0 || factor <= 0 || content.width() <= 0) {
            return;
        }
        double fraction = (focusX - content.left) / content.width();
        double focus = min + fraction * span;
        double newSpan = span / factor;
        double newMin = focus - fraction * newSpan;
        viewport.moveXWindow(newMin, newMin + newSpan);
        valuepointX = 0;
        invalidate();
    }

    /**
     * Finds the point nearest the tap among all series and tells its series.
     */
    private void tapAt(float x, float y) {
        float radius = dp(TAP_RADIUS_DP);
        Series<?> tappedSeries = null;
        DataPointInterface tapped = null;
        double best = Double.MAX_VALUE;
        for (Series<?> series : seriesList) {
            DataPointInterface point = series.findDataPoint(this, x, y, radius);
            // Points scrolled out of the plotting area are not drawn, so they cannot be tapped.
            if (point != null && xToPixel(point.getX()) >= content.left && xToPixel(point.getX()) <= content.right) {
                double distance = Math.hypot(xToPixel(point.getX()) - x, yToPixel(point.getY(), series) - y);
                if (distance < best) {
                    best = distance;
                    tappedSeries = series;
                    tapped = point;
                }
            }
        }
        if (tapped != null) {
            valuepointX = xToPixel(tapped.getX());
            invalidate();
            tappedSeries.tap(tapped);
        }
    }
}
