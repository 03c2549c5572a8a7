/*
 * Contract that turns a view into the array of animators to run on it.
 */
package com.landato.wellnesscoach.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
