/*
 * Draws a drawable icon with a circular count badge over its top-right corner. The layout
 * attributes are read once, in the constructor; after that, setIconSrc and setBadgeNum change the
 * icon and count. The measured size follows the icon's intrinsic size plus padding. onDraw fits
 * the icon inside the padded box, then paints the badge over the view's own corner, outside the
 * padding.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landato.wellnesscoach.R;

/**
 * An icon button with a red count badge at its top right corner, such as the title bar's menu
 * icon that shows how many records wait to be synced. The icon is centered and scaled down to fit
 * the view. A count of 0 or less shows no badge; counts above 99 show "99+".
 * Layout attributes: iconSrc, badgeNum, badgeBackgroundColor, badgeNumColor, badgeNumSize.
 */
public class BadgeView extends View {

    private Drawable icon;
    private int badgeNum;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here. Without attributes, the badge is the theme red with a
     * white 9sp number; any layout attribute given overrides these defaults.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int badgeColor = ContextCompat.getColor(context, R.color.app_theme_red);
        int numColor = ContextCompat.getColor(context, R.color.app_theme_white);
        float numSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyleAttr, 0);
            icon = a.getDrawable(R.styleable.BadgeView_iconSrc);
            badgeNum = a.getInt(R.styleable.BadgeView_badgeNum, 0);
            badgeColor = a.getColor(R.styleable.BadgeView_badgeBackgroundColor, badgeColor);
            numColor = a.getColor(R.styleable.BadgeView_badgeNumColor, numColor);
            numSize = a.getDimension(R.styleable.BadgeView_badgeNumSize, numSize);
            a.recycle();
        }
        badgePaint.setColor(badgeColor);
        numPaint.setColor(numColor);
        numPaint.setTextSize(numSize);
        // Centered alignment makes the x given to drawText the badge's center, not the text's left
        // edge.
        numPaint.setTextAlign(Paint.Align.CENTER);
        numPaint.setFakeBoldText(true);
    }

    /**
     * Shows the drawable resource as the icon.
     */
    public void setIconSrc(int resId) {
        icon = ContextCompat.getDrawable(getContext(), resId);
        // A new icon can change the intrinsic size that onMeasure uses, so a layout pass is needed
        // here; setBadgeNum only redraws, because the badge never affects the measured size.
        requestLayout();
        invalidate();
    }

    /**
     * Sets the count shown in the badge; 0 or less hides the badge.
     */
    public void setBadgeNum(int num) {
        badgeNum = num;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Drawables without an intrinsic size report -1, which is clamped to 0; such a view
        // measures to its padding alone unless the layout gives it a size.
        int iconWidth = icon == null ? 0 : Math.max(icon.getIntrinsicWidth(), 0);
        int iconHeight = icon == null ? 0 : Math.max(icon.getIntrinsicHeight(), 0);
        setMeasuredDimension(
                resolveSize(iconWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(iconHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (icon != null && right > left && bottom > top) {
            // An icon with no intrinsic size fills the content box. The scale only ever shrinks
            // the icon: a 48x48 icon in a 24x36 box gets min(1, 0.5, 0.75) = 0.5, so it is drawn
            // at 24x24, 6 px down from the top.
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : right - left;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bottom - top;
            float scale = Math.min(1f, Math.min((right - left) / (float) w, (bottom - top) / (float) h));
            int dw = Math.round(w * scale);
            int dh = Math.round(h * scale);
            int x = left + (right - left - dw) / 2;
            int y = top + (bottom - top - dh) / 2;
            icon.setBounds(x, y, x + dw, y + dh);
            icon.draw(canvas);
        }
        if (badgeNum > 0) {
            String text = badgeNum > 99 ? "99+" : String.valueOf(badgeNum);
            numPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The radius is at least 0.8 text sizes and grows with wider text. With a 27 px text
            // size, the floor is 21.6; "99+" measuring 40 px wide gives 20 + 8.1 = 28.1, so that
            // radius wins.
            float radius = Math.max(numPaint.getTextSize() * 0.8f, textBounds.width() / 2f + numPaint.getTextSize() * 0.3f);
            float cx = getWidth() - radius;
            float cy = radius;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            // Digits' bounds end at the baseline, so moving the baseline half their height below
            // cy centers them vertically in the circle.
            canvas.drawText(text, cx, cy + textBounds.height() / 2f, numPaint);
        }
    }
}
