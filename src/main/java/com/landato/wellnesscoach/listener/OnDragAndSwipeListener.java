/*
 * Callbacks for moving, swiping, selecting and clearing RecyclerView items; onItemDrag returns a
 * boolean, the others return nothing.
 */
package com.landato.wellnesscoach.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDragAndSwipeListener {
    boolean onItemDrag(int fromPosition, int toPosition);
    void onItemSwipe(int position);
    void onItemSwipeAlpha(RecyclerView.ViewHolder viewHolder, float dY);
    void onItemClear(RecyclerView.ViewHolder viewHolder);
    void onItemSelected(RecyclerView.ViewHolder viewHolder);
}
