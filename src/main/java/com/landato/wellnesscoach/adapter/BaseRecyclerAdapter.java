package com.landato.wellnesscoach.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.animation.BaseAnimation;
import com.landato.wellnesscoach.animation.ScaleInAnimation;
import com.landato.wellnesscoach.entity.LoadType;
import com.landato.wellnesscoach.listener.OnDragAndSwipeListener;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.OnRecyclerItemLongClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over a list the screen owns (kept by reference, so a screen that changes
 * its list and notifies sees the change): every item is inflated from one layout and bound by
 * the screen's convert.
 *
 * Load more: openLoadingMore(true) (or addLoadMore) puts a loading row under the items; once
 * that row is bound, the RequestLoadMoreListener is asked once for the next page, and asked again
 * only after the screen has reported the page with notifyDataChangeAfterLoadMore or NextLoading.
 * addNoMoreView puts a "no more" row under the items instead.
 *
 * Drag to reorder: the adapter is the OnDragAndSwipeListener of a SimpleItemTouchHelperCallback;
 * a long press on a row, or a touch on the drag handle (setDragViewId), starts the drag, and the
 * dragged row takes the selected colour.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder>
        implements OnDragAndSwipeListener {

    private static final int LOADING_VIEW = 0x10000222;
    private static final int NO_MORE_VIEW = 0x10000333;
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int ANIMATION_DURATION = 300;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected int mLayoutResId;

    private OnRecyclerItemClickListener mOnItemClickListener;
    private OnRecyclerItemLongClickListener mOnItemLongClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;

    private int mFooter = FOOTER_NONE;
    /** True from the moment the listener is asked for a page until the screen reports it. */
    private boolean mLoadRequested;

    private boolean mOpenAnimation;
    private final BaseAnimation mSelectAnimation = new ScaleInAnimation();
    private int mLastAnimatedPosition = -1;

    private ItemTouchHelper mItemTouchHelper;
    private int mDragViewId;
    private int mSelectedColor;
    private Drawable mBackgroundBeforeDrag;

    /**
     * A null list is taken as an empty one. The list is kept, not copied: screens that fill it
     * later and call notifyDataSetChanged see their rows (a list of a subtype, such as
     * Map&lt;String, Object&gt; for Map, is kept the same way).
     */
    @SuppressWarnings("unchecked")
    public BaseRecyclerAdapter(Context context, List<? extends T> data, int layoutResId) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = data == null ? new ArrayList<T>() : (List<T>) data;
        mLayoutResId = layoutResId;
    }

    /**
     * Binds one item to its row.
     */
    protected abstract void convert(BaseViewHolder holder, T item);

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and takes away any footer row, ready for a first page again.
     */
    public void reMoveAll() {
        mData.clear();
        mFooter = FOOTER_NONE;
        mLoadRequested = false;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * With true, rows scale in (ScaleInAnimation) the first time each position shows; with false
     * (the default) they appear as they are.
     */
    public void openLoadAnimation(boolean open) {
        mOpenAnimation = open;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnRecyclerItemLongClickListener(OnRecyclerItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mRequestLoadMoreListener = listener;
    }

    /**
     * The look of the loading row. The screens only ask for CUSTOM, the adapter's own plain
     * progress row, which is the one shown for every type.
     */
    public void setLoadMoreType(LoadType type) {
    }

    /**
     * Shows (true) or takes away (false) the loading row. Showing it leads to a load request
     * unless one is still unanswered.
     */
    public void openLoadingMore(boolean enable) {
        if (enable) {
            mFooter = FOOTER_LOADING;
        } else if (mFooter == FOOTER_LOADING) {
            mFooter = FOOTER_NONE;
        }
        notifyDataSetChanged();
    }

    /**
     * Reports that the requested page has been handled: isNextLoad keeps the loading row (and so
     * asks for the page after), false takes it away.
     */
    public void notifyDataChangeAfterLoadMore(boolean isNextLoad) {
        NextLoading(isNextLoad);
    }

    /**
     * Same as notifyDataChangeAfterLoadMore, under the name the meal chart uses.
     */
    public void NextLoading(boolean isNextLoad) {
        mLoadRequested = false;
        if (isNextLoad) {
            mFooter = FOOTER_LOADING;
        } else if (mFooter == FOOTER_LOADING) {
            mFooter = FOOTER_NONE;
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the loading row, as openLoadingMore(true).
     */
    public void addLoadMore() {
        openLoadingMore(true);
    }

    /**
     * Puts the "no more" row under the items in place of the loading row.
     */
    public void addNoMoreView() {
        mFooter = FOOTER_NO_MORE;
        notifyDataSetChanged();
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }

    /**
     * The id of the view in each row that starts a drag when touched.
     */
    public void setDragViewId(int dragViewId) {
        mDragViewId = dragViewId;
    }

    /**
     * Background colour of the row being dragged.
     */
    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    @Override
    public int getItemCount() {
        return mData.size() + (mFooter == FOOTER_NONE ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            return mFooter == FOOTER_NO_MORE ? NO_MORE_VIEW : LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    /**
     * The view type of the item at this position; one type here, several in BaseMultiItemAdapter.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /**
     * The layout of an item row of this view type.
     */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW || viewType == NO_MORE_VIEW) {
            return new BaseViewHolder(createFooterView(parent, viewType));
        }
        final BaseViewHolder holder = new BaseViewHolder(mLayoutInflater.inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                boolean handled = mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(v, position);
                if (mItemTouchHelper != null) {
                    mItemTouchHelper.startDrag(holder);
                    return true;
                }
                return handled;
            }
        });
        return holder;
    }

    private View createFooterView(ViewGroup parent, int viewType) {
        FrameLayout footer = new FrameLayout(parent.getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        View content;
        if (viewType == NO_MORE_VIEW) {
            TextView text = new TextView(parent.getContext());
            text.setText(R.string.no_more);
            content = text;
        } else {
            content = new ProgressBar(parent.getContext());
        }
        footer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return footer;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING_VIEW) {
            requestLoadMore(holder.itemView);
            return;
        }
        if (viewType == NO_MORE_VIEW) {
            return;
        }
        convert(holder, mData.get(position));
        bindDragHandle(holder);
        startAnimation(holder, position);
    }

    /**
     * Asks the listener for the next page once per shown loading row; the call is posted so that
     * the screen may change the list outside this layout pass.
     */
    private void requestLoadMore(View loadingRow) {
        if (mRequestLoadMoreListener == null || mLoadRequested) {
            return;
        }
        mLoadRequested = true;
        final RequestLoadMoreListener listener = mRequestLoadMoreListener;
        loadingRow.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindDragHandle(final BaseViewHolder holder) {
        if (mDragViewId == 0 || mItemTouchHelper == null) {
            return;
        }
        View handle = holder.getView(mDragViewId);
        if (handle != null) {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mItemTouchHelper != null) {
                        mItemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    private void startAnimation(BaseViewHolder holder, int position) {
        if (!mOpenAnimation || position <= mLastAnimatedPosition) {
            return;
        }
        for (Animator animator : mSelectAnimation.getAnimators(holder.itemView)) {
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
        mLastAnimatedPosition = position;
    }

    @Override
    public boolean onItemDrag(int fromPosition, int toPosition) {
        if (fromPosition >= mData.size() || toPosition >= mData.size()) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSwipe(int position) {
        if (position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Fades the row as it is swiped away: fully transparent at a row's width.
     */
    @Override
    public void onItemSwipeAlpha(RecyclerView.ViewHolder viewHolder, float dY) {
        int width = viewHolder.itemView.getWidth();
        if (width > 0) {
            viewHolder.itemView.setAlpha(Math.max(0f, 1f - Math.abs(dY) / width));
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        mBackgroundBeforeDrag = viewHolder.itemView.getBackground();
        viewHolder.itemView.setBackgroundColor(mSelectedColor);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setBackground(mBackgroundBeforeDrag);
        viewHolder.itemView.setAlpha(1f);
        mBackgroundBeforeDrag = null;
    }
}
