package com.landato.wellnesscoach.adapter;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.List;

/**
 * A BaseRecyclerAdapter whose items carry their own view type (MultiItemEntity.itemType), each
 * type with its own row layout. Subclasses register the layouts in addItemLayout with
 * addItemType; convert switches on item.itemType.
 */
public abstract class BaseMultiItemAdapter<T extends MultiItemEntity> extends BaseRecyclerAdapter<T> {

    private SparseIntArray layouts;

    public BaseMultiItemAdapter(Context context, List<T> data) {
        super(context, data, 0);
    }

    /**
     * Registers the layout of every item type with addItemType. Called once, before the first row
     * is made.
     */
    protected abstract void addItemLayout();

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).itemType;
    }

    /**
     * The layout registered for this type; a type without one fails here, naming the type.
     */
    @Override
    protected int getLayoutId(int viewType) {
        if (layouts == null) {
            layouts = new SparseIntArray();
            addItemLayout();
        }
        int layoutResId = layouts.get(viewType, 0);
        if (layoutResId == 0) {
            throw new IllegalStateException("no layout for item type " + viewType);
        }
        return layoutResId;
    }
}
