package com.landato.wellnesscoach.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of strings, such as hours, minutes or weights. The selected string sits in the
 * middle in the larger current text size, with {@link #setShowOthers(int) showOthers} rows above
 * and below it in the smaller size, fading out towards the edges. Dragging moves the rows; on
 * release the wheel settles on the row nearest the middle and, if that row differs from the one
 * selected before the drag, tells the listener its string. Selecting in code
 * ({@link #setSelected(int)}) does not call the listener.
 * <p>
 * The selection is an index into the data. It is kept across {@link #setData(List)}, clamped to the
 * new data, so a screen may select before it fills the wheel.
 */
public class PickerView extends View {

    /**
     * Told the selected string when a drag settles on a new row.
     */
    public interface onSelectListener {
        void onSelect(String text);
    }

    /** Milliseconds the wheel takes to settle from half a row away. */
    private static final long SETTLE_DURATION = 150;

    private final List<String> dataList = new ArrayList<>();
    private int currentSelected;
    /** Text sizes in sp. */
    private float currentTextSize = 22;
    private float otherTextSize = 14;
    private int showOthers = 2;

    /** How far the rows are drawn below their rest position, in pixels. */
    private float moveLen;
    private float lastTouchY;
    /** The selection before the current drag began, or -1 when no drag is under way. */
    private int selectedBeforeDrag = -1;
    private ValueAnimator settleAnimator;
    private onSelectListener selectListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private int otherColor;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(getContext(), R.color.text_black);
        otherColor = ContextCompat.getColor(getContext(), R.color.text_gray);
    }

    /**
     * Replaces the strings of the wheel. The selected index is kept, clamped to the new data.
     */
    public void setData(List<String> data) {
        stopSettling();
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        currentSelected = clamp(currentSelected);
        moveLen = 0;
        selectedBeforeDrag = -1;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the string at an index without telling the listener. Before {@link #setData(List)}
     * the index is kept as given and clamped once data arrives.
     */
    public void setSelected(int selected) {
        stopSettling();
        currentSelected = dataList.isEmpty() ? Math.max(selected, 0) : clamp(selected);
        moveLen = 0;
        selectedBeforeDrag = -1;
        invalidate();
    }

    /**
     * The selected string, or null while the wheel has no data.
     */
    public String getCurrentSelectedText() {
        if (dataList.isEmpty()) {
            return null;
        }
        return dataList.get(currentSelected);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Size of the selected string, in sp.
     */
    public void setCurrentTextSize(float size) {
        currentTextSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * Size of the strings around the selected one, in sp.
     */
    public void setOtherTextSize(float size) {
        otherTextSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * How many rows are shown above and below the selected one.
     */
    public void setShowOthers(int count) {
        showOthers = Math.max(count, 0);
        requestLayout();
        invalidate();
    }

    private int clamp(int index) {
        if (dataList.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, dataList.size() - 1));
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    /**
     * The height of one row: the view's height shared by the visible rows.
     */
    private float itemHeight() {
        return getHeight() / (2f * showOthers + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(sp(currentTextSize));
        float widest = 0;
        for (String text : dataList) {
            widest = Math.max(widest, paint.measureText(text));
        }
        int wantedWidth = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        // A row per visible string, each with room for the large text plus a little spacing.
        int wantedHeight = (int) Math.ceil(sp(currentTextSize) * 1.5f * (2 * showOthers + 1))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty() || getHeight() == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // One extra row each side, so a row sliding in during a drag is drawn.
        for (int i = -showOthers - 1; i <= showOthers + 1; i++) {
            int index = currentSelected + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + moveLen;
            float rows = Math.abs(y - centerY) / itemHeight;
            float toOther = Math.min(rows, 1f);
            paint.setTextSize(sp(currentTextSize + (otherTextSize - currentTextSize) * toOther));
            paint.setColor(rows < 0.5f ? selectedColor : otherColor);
            float fade = 1f - rows / (showOthers + 1f);
            if (fade <= 0) {
                continue;
            }
            paint.setAlpha((int) (255 * fade));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(dataList.get(index), centerX, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty() || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                if (selectedBeforeDrag < 0) {
                    selectedBeforeDrag = currentSelected;
                }
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the rows by dy pixels. Whenever the rows have moved more than half a row, the
     * neighbouring string becomes the selected one. Past the first or last string the rows
     * follow the finger by at most half a row.
     */
    private void moveBy(float dy) {
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        moveLen += dy;
        while (moveLen > itemHeight / 2 && currentSelected > 0) {
            currentSelected--;
            moveLen -= itemHeight;
        }
        while (moveLen < -itemHeight / 2 && currentSelected < dataList.size() - 1) {
            currentSelected++;
            moveLen += itemHeight;
        }
        moveLen = Math.max(-itemHeight / 2, Math.min(moveLen, itemHeight / 2));
    }

    /**
     * Slides the rows back to rest on the selected string, then reports a changed selection.
     */
    private void settle() {
        if (moveLen == 0) {
            finishDrag();
            return;
        }
        float itemHeight = Math.max(itemHeight(), 1f);
        settleAnimator = ValueAnimator.ofFloat(moveLen, 0f);
        settleAnimator.setDuration((long) (SETTLE_DURATION * Math.min(1f, Math.abs(moveLen) / (itemHeight / 2))));
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveLen = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                // A new touch cancels the slide; the drag then goes on from where it stopped.
                if (!cancelled) {
                    moveLen = 0;
                    finishDrag();
                }
            }
        });
        settleAnimator.start();
    }

    private void finishDrag() {
        boolean changed = selectedBeforeDrag >= 0 && selectedBeforeDrag != currentSelected;
        selectedBeforeDrag = -1;
        invalidate();
        if (changed && selectListener != null) {
            selectListener.onSelect(dataList.get(currentSelected));
        }
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A slide cut short here would never report; finish it at once.
        if (settleAnimator != null) {
            stopSettling();
            moveLen = 0;
            finishDrag();
        }
        super.onDetachedFromWindow();
    }
}
