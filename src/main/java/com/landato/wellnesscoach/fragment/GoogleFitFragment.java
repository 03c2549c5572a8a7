/*
 * Shows the fragment_google_fit layout as a static screen, with no views bound and no listeners
 * attached.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;

import com.landato.wellnesscoach.R;

public class GoogleFitFragment extends BaseFragment {

    @Override
    public int getContentViewId() {
        return R.layout.fragment_google_fit;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
    }
}
