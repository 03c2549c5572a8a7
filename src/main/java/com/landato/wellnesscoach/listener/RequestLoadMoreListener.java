/*
 * Single no-argument callback for a request to load more items.
 */
package com.landato.wellnesscoach.listener;

public interface RequestLoadMoreListener {
    void onLoadMoreRequested();
}
