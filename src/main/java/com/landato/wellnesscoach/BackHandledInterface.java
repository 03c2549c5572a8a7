package com.landato.wellnesscoach;

import com.landato.wellnesscoach.fragment.BaseFragment;

/**
 * Implemented by the activities that host BaseFragment screens. Each fragment registers itself
 * when it starts and clears the registration (null) when it is destroyed, so the activity knows
 * which screen is in front when the back key is pressed.
 */
public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment selectedFragment);
}
