/*
 * Builds two animators that scale a view on both axes from a start factor up to full size.
 */
package com.landato.wellnesscoach.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleInAnimation implements BaseAnimation {
    /**
     * Used by the no-argument constructor, so views start at half size.
     */
    private static final float DEFAULT_SCALE_FROM = .5f;
    private final float mFrom;

    public ScaleInAnimation(float from) {
        mFrom = from;
    }

    public ScaleInAnimation() {
        this(DEFAULT_SCALE_FROM);
    }

    @Override
    public Animator[] getAnimators(View view) {
        // With a start factor of 0.5, each axis grows to twice its start size; both animators come
        // back unstarted, so the caller plays them.
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", mFrom, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", mFrom, 1f)
        };
    }
}
