/*
 * Long-click callback given the view and position, returning a boolean.
 */
package com.landato.wellnesscoach.listener;

import android.view.View;

public interface OnRecyclerItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
