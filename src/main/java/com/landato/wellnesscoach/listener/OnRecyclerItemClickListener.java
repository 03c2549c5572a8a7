/*
 * Click callback given the clicked view and its list position.
 */
package com.landato.wellnesscoach.listener;

import android.view.View;

public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int position);
}
