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
 * A horizontal strip of strings, such as the weights 1 to 300, seven of them visible at a time.
 * The selected string sits in the middle, larger and in the theme color. Dragging sideways moves
 * the strings; on release the strip settles on the string nearest the middle and, if it differs
 * from the one selected before the drag, tells the listener the string and its index. Selecting in
 * code ({@link #setIndex(int)}) does not call the listener.
 */
public class HorizontalPickerView extends View {

    /**
     * Told the selected string and its index when a drag settles on a new one.
     */
    public interface OnSelectListener {
        void onSelect(String text, int position);
    }

    private static final int VISIBLE_ITEMS = 7;
    private static final float SELECTED_TEXT_SIZE = 26;
    private static final float OTHER_TEXT_SIZE = 16;
    private static final long SETTLE_DURATION = 150;

    private final List<String> dataList = new ArrayList<>();
    private int selectedIndex;
    /** How far the strings are drawn right of their rest position, in pixels. */
    private float moveLen;
    private float lastTouchX;
    /** The selection before the current drag began, or -1 when no drag is under way. */
    private int selectedBeforeDrag = -1;
    private ValueAnimator settleAnimator;
    private OnSelectListener selectListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private int otherColor;

    public HorizontalPickerView(Context context) {
        super(context);
        init();
    }

    public HorizontalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(getContext(), R.color.app_theme_blue);
        otherColor = ContextCompat.getColor(getContext(), R.color.text_gray);
    }

    /**
     * Replaces the strings. The selected index is kept, clamped to the new data.
     */
    public void setData(List<String> data) {
        stopSettling();
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        selectedIndex = clamp(selectedIndex);
        moveLen = 0;
        selectedBeforeDrag = -1;
        invalidate();
    }

    /**
     * Selects the string at an index, clamped to the data, without telling the listener.
     */
    public void setIndex(int index) {
        stopSettling();
        selectedIndex = clamp(index);
        moveLen = 0;
        selectedBeforeDrag = -1;
        invalidate();
    }

    /**
     * The selected string, or null while there is no data.
     */
    public String getSelectedString() {
        if (dataList.isEmpty()) {
            return null;
        }
        return dataList.get(selectedIndex);
    }

    public int getDataCount() {
        return dataList.size();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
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

    private float itemWidth() {
        return getWidth() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) Math.ceil(sp(SELECTED_TEXT_SIZE) * 2 * VISIBLE_ITEMS) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(sp(SELECTED_TEXT_SIZE) * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty() || getWidth() == 0) {
            return;
        }
        float itemWidth = itemWidth();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int side = VISIBLE_ITEMS / 2 + 1;
        for (int i = -side; i <= side; i++) {
            int index = selectedIndex + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float x = centerX + i * itemWidth + moveLen;
            float items = Math.abs(x - centerX) / itemWidth;
            float toOther = Math.min(items, 1f);
            paint.setTextSize(sp(SELECTED_TEXT_SIZE + (OTHER_TEXT_SIZE - SELECTED_TEXT_SIZE) * toOther));
            paint.setColor(items < 0.5f ? selectedColor : otherColor);
            paint.setFakeBoldText(items < 0.5f);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(dataList.get(index), x, centerY - (fm.ascent + fm.descent) / 2f, paint);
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
                    selectedBeforeDrag = selectedIndex;
                }
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getX() - lastTouchX);
                lastTouchX = event.getX();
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
     * Moves the strings by dx pixels. A drag to the left brings the following strings to the
     * middle; past the first or last string the strip follows the finger by at most half an item.
     */
    private void moveBy(float dx) {
        float itemWidth = itemWidth();
        if (itemWidth <= 0) {
            return;
        }
        moveLen += dx;
        while (moveLen > itemWidth / 2 && selectedIndex > 0) {
            selectedIndex--;
            moveLen -= itemWidth;
        }
        while (moveLen < -itemWidth / 2 && selectedIndex < dataList.size() - 1) {
            selectedIndex++;
            moveLen += itemWidth;
        }
        moveLen = Math.max(-itemWidth / 2, Math.min(moveLen, itemWidth / 2));
    }

    private void settle() {
        if (moveLen == 0) {
            finishDrag();
            return;
        }
        float itemWidth = Math.max(itemWidth(), 1f);
        settleAnimator = ValueAnimator.ofFloat(moveLen, 0f);
        settleAnimator.setDuration((long) (SETTLE_DURATION * Math.min(1f, Math.abs(moveLen) / (itemWidth / 2))));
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
                if (!cancelled) {
                    moveLen = 0;
                    finishDrag();
                }
            }
        });
        settleAnimator.start();
    }

    private void finishDrag() {
        boolean changed = selectedBeforeDrag >= 0 && selectedBeforeDrag != selectedIndex;
        selectedBeforeDrag = -1;
        invalidate();
        if (changed && selectListener != null) {
            selectListener.onSelect(dataList.get(selectedIndex), selectedIndex);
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
        if (settleAnimator != null) {
            stopSettling();
            moveLen = 0;
            finishDrag();
        }
        super.onDetachedFromWindow();
    }
}
