/*
 * Draws the chart on a View canvas and turns touches into zoom, pan and selection. computeLayout
 * fixes the value ranges and the plotting rectangle from the data, axis settings, label sizes and
 * paddings; every pixel mapping reads them, so it runs before each draw, each touch-down and each
 * getPixelForEntry. zoomX, zoomY, panX and panY are shared by drawing, hit-testing and the scale
 * listener, and each change to them passes through clampPan. A touch is a scale gesture, a drag or
 * a tap; only a tap reaches selectAt, which sets the highlight that onDraw marks and tells the
 * listener.
 */
package com.landato.wellnesscoach.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.landato.wellnesscoach.chart.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

/**
 * A line chart of one or more data sets.
 * <p>
 * The plotting area is the view less the room of the axis labels (six on each shown axis), the
 * legend and the paddings. Entries map linearly onto it: x from the lowest to the highest x of
 * the data across the width, y from the left axis' minimum to its maximum (the data's lowest and
 * highest y where none is set) up the height. Pinching zooms each axis whose scaling is enabled
 * (both together with pinch zoom), and dragging then moves the zoomed view, never past the data.
 * A tap within 24 dp of an entry of a set that allows highlighting selects the nearest one, marks
 * it and tells the listener; a tap elsewhere tells it that nothing is selected.
 */
public class MyLineChart extends View {

    /**
     * Six evenly spaced values per axis, the first and last at the edges of the visible range; the
     * step divides by LABEL_COUNT - 1, so this must stay at least 2.
     */
    private static final int LABEL_COUNT = 6;
    private static final float LABEL_TEXT_SP = 10;
    private static final float GAP_DP = 4;
    private static final float TAP_RADIUS_DP = 24;
    private static final float MAX_ICON_DP = 24;
    /**
     * zoomAround keeps each zoom in [1, MAX_ZOOM], so the chart never shows less than the whole
     * range at once.
     */
    private static final float MAX_ZOOM = 20;
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int GRID_BACKGROUND_COLOR = 0xFFF0F0F0;
    private static final int LABEL_COLOR = 0xFF666666;

    private LineData data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectedListener;
    /**
     * The selected entry's x, y and set index; setData and notifyDataSetChanged clear it, and it
     * is drawn only while its point lies in the plotting area.
     */
    private Highlight highlight;

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    /**
     * How many plotting-area widths and heights the whole data range spans; 1 fits it exactly.
     */
    private float zoomX = 1;
    private float zoomY = 1;
    /** Pixels the zoomed data is moved right (never more than 0) and down (never less than 0). */
    private float panX;
    private float panY;

    /**
     * The plotting area in view pixels, rebuilt by computeLayout and read by all four mapping
     * methods.
     */
    private final RectF content = new RectF();
    /**
     * Ranges after axis limits and the widening of a single value, so they can differ from the
     * data's own.
     */
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    /**
     * Height of one label line; it sizes the room for x labels and the legend row.
     */
    private float lineHeight;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Pixels a finger must move from the down point before the touch counts as a drag.
     */
    private final int touchSlop;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The down point serves the slop test; the last point gives each move's pan step.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Both are reset on each down; scaled stays true for the rest of a gesture once a second
     * finger lands, so that gesture neither pans nor selects on release.
     */
    private boolean dragging;
    private boolean scaled;

    public MyLineChart(Context context) {
        this(context, null);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Without pinch zoom each axis takes the ratio of its own span, e.g. an x span
                // going from 200 to 220 px gives 1.1; a previous span of 0 gives 1, which avoids
                // dividing by zero.
                float fx;
                float fy;
                if (pinchZoom) {
                    fx = detector.getScaleFactor();
                    fy = fx;
                } else {
                    fx = detector.getPreviousSpanX() > 0 ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1;
                    fy = detector.getPreviousSpanY() > 0 ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1;
                }
                // A disabled axis gets factor 1, leaving its zoom unchanged.
                zoomAround(detector.getFocusX(), detector.getFocusY(), scaleXEnabled ? fx : 1, scaleYEnabled ? fy : 1);
                return true;
            }
        });
        // Labels are 10 sp converted to pixels, so they follow the user's font scale.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SP,
                getResources().getDisplayMetrics()));
        labelPaint.setColor(LABEL_COLOR);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Redraws after the data changed; a selection is dropped, as its entry may be gone.
     */
    public void notifyDataSetChanged() {
        highlight = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * False makes the chart ignore touches.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Enables or disables pinch zooming on both axes.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /**
     * True zooms both enabled axes by the same factor; false zooms each by the pinch's own
     * stretch along it.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Whether the plotting area is filled light grey.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /**
     * Converts dp to pixels with the display density.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Values within 0.005 of a whole number print as integers: 3.002 gives "3", while 2.96 gives
     * "3.0"; the default locale decides the decimal separator.
     */
    private static String format(float value) {
        if (Math.abs(value - Math.round(value)) < 0.005f) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * True only when the form is not NONE and some set has a label; computeLayout reserves room
     * with it and drawLegend draws with it, so both agree.
     */
    private boolean legendShown() {
        if (legend.getForm() == Legend.LegendForm.NONE || data == null) {
            return false;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getLabel() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works out the ranges of the axes and the plotting area.
     */
    private void computeLayout() {
        if (data == null || data.isEmpty()) {
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
        } else {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = data.getYMin();
            yMax = data.getYMax();
        }
        // Limits come from the left axis if either of its bounds is set, else from the right axis;
        // a bound of the chosen axis replaces only its own end.
        YAxis limits = !Float.isNaN(axisLeft.getAxisMinimum()) || !Float.isNaN(axisLeft.getAxisMaximum()) ? axisLeft : axisRight;
        if (!Float.isNaN(limits.getAxisMinimum())) {
            yMin = limits.getAxisMinimum();
        }
        if (!Float.isNaN(limits.getAxisMaximum())) {
            yMax = limits.getAxisMaximum();
        }
        // A single x or y value sits in the middle of a range one unit wide.
        if (xMax <= xMin) {
            // E.g. all y equal to 5 give 4.5 to 5.5, and a set minimum of 10 over a data maximum
            // of 8 gives 9.5 to 10.5; a zero-width range would divide by zero in the mapping.
            xMin -= 0.5f;
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMin -= 0.5f;
            yMax = yMin + 1;
        }

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        lineHeight = fm.descent - fm.ascent;
        float gap = dp(GAP_DP);
        // Room for y labels is sized by the texts of the two ends of the range.
        float labelWidth = Math.max(labelPaint.measureText(format(yMin)), labelPaint.measureText(format(yMax)));
        boolean xLabels = xAxis.isEnabled();
        // A shown y axis reserves its label width plus two gaps, one on each side of the labels; a
        // hidden one only a gap.
        content.left = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth + gap * 2 : gap);
        content.right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth + gap * 2 : gap);
        // The side holding x labels reserves a line and two gaps; any other edge half a line, so
        // the y label centred on that edge is not cut off.
        content.top = getPaddingTop() + (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? lineHeight + gap * 2 : lineHeight / 2);
        // A shown legend takes one more line and a gap at the bottom.
        content.bottom = getHeight() - getPaddingBottom()
                - (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? lineHeight + gap * 2 : lineHeight / 2)
                - (legendShown() ? lineHeight + gap : 0);
        // Pan limits depend on the area's size, which may have changed since the last layout.
        clampPan();
    }

    /** Whether a pixel lies in the plotting area, edges included. */
    private boolean inContent(float x, float y) {
        // Half a pixel of slack keeps points that fall exactly on an edge from being lost to float
        // rounding.
        float slack = 0.5f;
        return x >= content.left - slack && x <= content.right + slack
                && y >= content.top - slack && y <= content.bottom + slack;
    }

    /**
     * E.g. x range 0 to 10, left 40, width 200: x = 5 maps to 140 at zoom 1; at zoomX 2 with panX
     * -200 it maps to 40 + 200 - 200 = 40.
     */
    private float xToPixel(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width() * zoomX + panX;
    }

    /**
     * Pixel y grows downward, so the scaled offset is taken off the bottom; a positive panY moves
     * the data down to show its upper part.
     */
    private float yToPixel(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height() * zoomY + panY;
    }

    /**
     * Inverses of xToPixel and yToPixel, used to find the range of data visible in the area.
     */
    private float pixelToX(float px) {
        return xMin + (px - content.left - panX) / (content.width() * zoomX) * (xMax - xMin);
    }

    private float pixelToY(float py) {
        return yMin + (content.bottom + panY - py) / (content.height() * zoomY) * (yMax - yMin);
    }

    /**
     * Where an entry is drawn, for the view's current size and zoom.
     */
    PointF getPixelForEntry(Entry entry) {
        // Recomputes the layout itself, so the result is current even when called between draws.
        computeLayout();
        return new PointF(xToPixel(entry.getX()), yToPixel(entry.getY()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout is redone on every draw, so changes of size, padding or axis settings apply
        // without a separate call.
        computeLayout();
        // Nothing is drawn while the paddings and labels leave no room.
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        float gap = dp(GAP_DP);
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        // Baseline shift that puts the middle of a label's text on a given y.
        float centerOffset = -(fm.ascent + fm.descent) / 2;

        if (drawGridBackground) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, fillPaint);
        }

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        // The labelled range follows zoom and pan; at zoom 1 it is yMin to yMax.
        float yLow = pixelToY(content.bottom);
        float yHigh = pixelToY(content.top);
        // Horizontal grid lines follow the left axis when it is enabled, else the right one, and
        // are skipped when both are disabled.
        YAxis gridAxis = axisLeft.isEnabled() ? axisLeft : axisRight;
        for (int i = 0; i < LABEL_COUNT; i++) {
            // E.g. a visible range of 0 to 100 gives 0, 20, 40, 60, 80 and 100.
            float value = yLow + (yHigh - yLow) * i / (LABEL_COUNT - 1);
            float y = yToPixel(value);
            if (gridAxis.isEnabled() && gridAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(GRID_COLOR);
                linePaint.setPathEffect(gridAxis.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            if (axisLeft.isEnabled()) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(value), content.left - gap, y + centerOffset, labelPaint);
            }
            if (axisRight.isEnabled()) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(format(value), content.right + gap, y + centerOffset, labelPaint);
            }
        }

        float xLow = pixelToX(content.left);
        float xHigh = pixelToX(content.right);
        if (xAxis.isEnabled()) {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            labelPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < LABEL_COUNT; i++) {
                float value = xLow + (xHigh - xLow) * i / (LABEL_COUNT - 1);
                float x = xToPixel(value);
                if (xAxis.isDrawGridLinesEnabled()) {
                    linePaint.setColor(GRID_COLOR);
                    linePaint.setPathEffect(xAxis.getGridDashPathEffect());
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                }
                // Below the area the text's top sits a gap under the bottom edge (ascent is
                // negative); above it, the text's bottom sits a gap over the top edge.
                float baseline = bottom ? content.bottom + gap - fm.ascent : content.top - gap - fm.descent;
                canvas.drawText(format(value), x, baseline, labelPaint);
            }
        }

        // Clears the grid's dash so the axis lines are solid.
        linePaint.setPathEffect(null);
        linePaint.setColor(LABEL_COLOR);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }

        if (data != null) {
            canvas.save();
            // Zoomed or panned lines, dots, icons and values outside the area are cut off; the
            // highlight and legend come after restore and are not clipped.
            canvas.clipRect(content);
            for (int i = 0; i < data.getDataSetCount(); i++) {
                drawDataSet(canvas, data.getDataSetByIndex(i));
            }
            canvas.restore();
            drawHighlight(canvas);
            drawLegend(canvas, fm);
        }

        // The text shown is the view's content description; the Description object only switches
        // it on or off.
        CharSequence text = getContentDescription();
        if (description.isEnabled() && text != null && text.length() > 0) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text.toString(), content.right, getHeight() - getPaddingBottom() - fm.descent, labelPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        // Entries are joined in list order, so a set not sorted by x draws a line that doubles
        // back.
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                path.moveTo(xToPixel(e.getX()), yToPixel(e.getY()));
            } else {
                path.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
            }
        }
        linePaint.setColor(set.getColor());
        // Set widths and sizes are in dp and converted here.
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        linePaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, linePaint);
        // Clears the dash so the next set, the grid and the highlight lines are not drawn dashed.
        linePaint.setPathEffect(null);

        float radius = dp(set.getCircleRadius());
        fillPaint.setStyle(Paint.Style.FILL);
        Paint valuePaint = null;
        // A text size of 0 or less turns value labels off; the paint is built once per set rather
        // than per entry.
        if (set.getValueTextSize() > 0) {
            valuePaint = new Paint(labelPaint);
            valuePaint.setTextAlign(Paint.Align.CENTER);
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            valuePaint.setColor(set.getColor());
        }
        for (Entry e : entries) {
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            if (radius > 0) {
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, fillPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // The hole has half the dot's radius and the view's background color, or white
                    // when the background is not a plain color.
                    fillPaint.setColor(backgroundColor());
                    canvas.drawCircle(x, y, radius / 2, fillPaint);
                }
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                // Icons are centred on the point and at most 24 dp a side; one without an
                // intrinsic size takes the full 24 dp.
                int max = Math.round(dp(MAX_ICON_DP));
                int w = icon.getIntrinsicWidth() > 0 ? Math.min(icon.getIntrinsicWidth(), max) : max;
                int h = icon.getIntrinsicHeight() > 0 ? Math.min(icon.getIntrinsicHeight(), max) : max;
                icon.setBounds(Math.round(x - w / 2f), Math.round(y - h / 2f), Math.round(x + w / 2f), Math.round(y + h / 2f));
                icon.draw(canvas);
            }
            if (valuePaint != null) {
                // The value's baseline sits a gap above the top of the dot.
                canvas.drawText(format(e.getY()), x, y - radius - dp(GAP_DP), valuePaint);
            }
        }
    }

    private int backgroundColor() {
        Drawable background = getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE;
    }

    private void drawHighlight(Canvas canvas) {
        // Skips when nothing is selected or the stored set index no longer exists in the data.
        if (highlight == null || highlight.getDataSetIndex() >= data.getDataSetCount()) {
            return;
        }
        ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        float x = xToPixel(highlight.getX());
        float y = yToPixel(highlight.getY());
        // A selection moved out of view by zoom or pan is not marked.
        if (!inContent(x, y)) {
            return;
        }
        linePaint.setColor(set.getHighLightColor());
        // The marking lines take the color and width of the selected entry's set.
        linePaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }
    }

    private void drawLegend(Canvas canvas, Paint.FontMetrics fm) {
        if (!legendShown()) {
            return;
        }
        float gap = dp(GAP_DP);
        float formSize = lineHeight * 0.6f;
        float x = content.left;
        // Items sit in the bottom band that computeLayout reserved, starting at the plotting
        // area's left edge.
        float centerY = getHeight() - getPaddingBottom() - lineHeight / 2;
        labelPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getLabel() == null) {
                continue;
            }
            fillPaint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                linePaint.setColor(set.getColor());
                linePaint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawLine(x, centerY, x + formSize, centerY, linePaint);
            } else {
                canvas.drawRect(x, centerY - formSize / 2, x + formSize, centerY + formSize / 2, fillPaint);
            }
            x += formSize + gap;
            canvas.drawText(set.getLabel(), x, centerY - (fm.ascent + fm.descent) / 2, labelPaint);
            // The next item starts after the label and three gaps.
            x += labelPaint.measureText(set.getLabel()) + gap * 3;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touches off, the View's own handling applies.
        if (!touchEnabled || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (scaleXEnabled || scaleYEnabled) {
            // The detector gets every event, including the down, before the switch below looks at
            // it.
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Layout is refreshed so the moves and the release map pixels against the current
                // size.
                computeLayout();
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                dragging = false;
                scaled = false;
                // Consuming the down is what delivers the rest of the gesture to this view.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaled = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaled) {
                    return true;
                }
                // A drag starts once the finger leaves the slop circle around the down point; the
                // parent is then asked not to take the touch, e.g. a scrolling container.
                if (!dragging && dragEnabled && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // lastX and lastY stay at the down point until dragging starts, so the first
                    // step pans the whole distance moved: down at 100, first drag move at 120
                    // gives panX += 20.
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    clampPan();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that neither dragged nor scaled counts as a tap.
                if (!dragging && !scaled) {
                    selectAt(event.getX(), event.getY());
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
     * Zooms by the factors, keeping the data under the focus pixel in place.
     */
    private void zoomAround(float focusX, float focusY, float factorX, float factorY) {
        // New zooms are clamped to [1, MAX_ZOOM] before the pan is solved for them.
        float newZoomX = Math.max(1, Math.min(zoomX * factorX, MAX_ZOOM));
        float newZoomY = Math.max(1, Math.min(zoomY * factorY, MAX_ZOOM));
        // The focus's distance into the data scales by the zoom ratio: left 0, panX 0, focus 100,
        // zoom 1 to 2 gives panX = 100 - 200 = -100, so the value that was at 100 px stays there.
        panX = focusX - content.left - (focusX - content.left - panX) * newZoomX / zoomX;
        // The same for y, measured up from the bottom edge.
        panY = focusY - content.bottom + (content.bottom + panY - focusY) * newZoomY / zoomY;
        zoomX = newZoomX;
        zoomY = newZoomY;
        clampPan();
        invalidate();
    }

    /**
     * Keeps the zoomed data covering the whole plotting area.
     */
    private void clampPan() {
        // E.g. width 200 at zoomX 3 allows panX from -400 to 0; at zoom 1 it is forced to 0.
        panX = Math.max(-(zoomX - 1) * content.width(), Math.min(panX, 0));
        // panY runs from 0 to (zoomY - 1) times the height.
        panY = Math.max(0, Math.min(panY, (zoomY - 1) * content.height()));
    }

    private void selectAt(float x, float y) {
        Entry selected = null;
        int selectedSet = -1;
        // Only entries within 24 dp qualify; the <= lets a later entry, also from a later set, win
        // a tie.
        double best = dp(TAP_RADIUS_DP);
        if (data != null) {
            for (int i = 0; i < data.getDataSetCount(); i++) {
                ILineDataSet set = data.getDataSetByIndex(i);
                if (!set.isHighlightEnabled()) {
                    continue;
                }
                for (Entry e : set.getValues()) {
                    float px = xToPixel(e.getX());
                    float py = yToPixel(e.getY());
                    // Entries outside the visible area are skipped however close they are.
                    if (!inContent(px, py)) {
                        continue;
                    }
                    double distance = Math.hypot(px - x, py - y);
                    if (distance <= best) {
                        best = distance;
                        selected = e;
                        selectedSet = i;
                    }
                }
            }
        }
        if (selected != null) {
            // The highlight keeps the entry's values and set index, not the entry itself.
            highlight = new Highlight(selected.getX(), selected.getY(), selectedSet);
            invalidate();
            if (selectedListener != null) {
                selectedListener.onValueSelected(selected, highlight);
            }
        } else {
            // A miss clears any selection and calls onNothingSelected even when nothing was
            // selected before.
            highlight = null;
            invalidate();
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
        }
    }
}
