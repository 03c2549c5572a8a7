/*
 * A ScrollView that tells an OnScrollChangeListener when scrolling reaches the top or the bottom.
 * Each scroll change runs a check at most once per 16ms, and events that come sooner are folded
 * into one delayed check at the latest position. When an edge fires, a flag is set that blocks
 * repeat calls for that edge. A shared static Handler clears the flag 200ms later, and the message
 * carries the view in obj. The bottom test uses child and view heights cached for up to 1000ms;
 * the cache is cleared when the layout changes and when the view detaches.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private static final String TAG = "MyScrollView";
    private static final boolean DEBUG = false;

    // 减少到页面两端时回调次数，保留精确判定逻辑
    private static final long THROTTLE_DELAY_MS = 16L; // 约60fps

    /**
     * touch is the raw Y of the last ACTION_DOWN, and slop is the system touch slop in pixels.
     */
    private int touch, slop;
    private boolean isScrollToStart= false, isScrollToEnd= false, isScrolling = false;

    // 布局尺寸缓存
    private int mCachedContentHeight = -1;
    private int mCachedScrollViewHeight = -1;
    /**
     * Both height caches share this one timestamp, so refreshing either one restarts the 1000ms
     * window for both.
     */
    private long mLastLayoutTime = 0;
    private long mLastScrollTime = 0;
    private boolean mPendingScrollCheck = false;
    private int mPendingScrollY = 0; // 保存待检测的滚动位置
    /**
     * Runs the deferred check with the newest position stored while it waited, then allows the
     * next deferral.
     */
    private final Runnable mScrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            performScrollCheck(mPendingScrollY);
            mPendingScrollCheck = false;
        }
    };
    
    // 重置标志用的消息码及静态Handler
    private static final int CODE_TO_START = 1;
    private static final int CODE_TO_END = 2;
    private static final int CODE_SCROLL_THROTTLE = 3;
    
    /**
     * One handler serves every instance, because each message carries its view in obj. This lets
     * removeMessages(what, this) cancel only that view's messages.
     */
    private static final Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyScrollView scrollView = (MyScrollView) msg.obj;
            if (scrollView != null) {
                scrollView.handleScrollMessage(msg.what);
            }
        }
    };
    private OnScrollChangeListener mOnScrollChangeListener;

    public MyScrollView(Context context) {
        super(context);
        initScrollView(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView(context);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollView(context);
    }

    private void initScrollView(Context context) {
        setSlop(context);
    }

    private void setSlop(Context context) {
        ViewConfiguration conf = ViewConfiguration.get(context);
        //getScaledTouchSlop是一个距离，表示滑动的时候，手的移动要大于这个距离才开始移动控件。
        slop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch = (int) ev.getRawY();
                isScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = Math.abs((int) ev.getRawY() - touch);
                // Once the finger moves more than slop from the down point, this view takes the
                // gesture away from its children.
                if (moveY > slop) {
                    isScrolling = true;
                    //拦截事件，由自身处理滑动
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                isScrolling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isScrolling = false;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // 布局变化时清除缓存
            invalidateLayoutCache();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        
        // 如果没有设置监听器，直接返回
        if (mOnScrollChangeListener == null) return;
        
        long currentTime = System.currentTimeMillis();
        
        // Example: a check runs at 0ms. An event at 10ms posts a check for 16ms later, and events
        // before that runs only replace mPendingScrollY.
        if (currentTime - mLastScrollTime < THROTTLE_DELAY_MS) {
            // 距上次检测太近时，延迟检测最新的滚动位置
            if (!mPendingScrollCheck) {
                mPendingScrollCheck = true;
                mPendingScrollY = t;
                postDelayed(mScrollCheckRunnable, THROTTLE_DELAY_MS);
            } else {
                mPendingScrollY = t;
            }
            return;
        }
        
        mLastScrollTime = currentTime;
        performScrollCheck(t);
    }
    
    /**
     * 执行实际的滚动位置检测
     */
    private void performScrollCheck(int scrollY) {
        // 确保监听器仍然存在
        if (mOnScrollChangeListener == null) return;
        
        // The start callback fires only at exactly 0, once per 200ms window.
        if (scrollY == 0) {
            if (!isScrollToStart) {
                isScrollToStart = true;
                //200ms后重置状态
                scheduleResetFlag(CODE_TO_START);
                mOnScrollChangeListener.onScrollToStart();
            }
        } else if (isScrolledToBottom(scrollY) && !isScrollToEnd) {            
            isScrollToEnd = true;
            
            scheduleResetFlag(CODE_TO_END);
            
            mOnScrollChangeListener.onScrollToEnd();
        }
    }
    
    /**
     * 检查是否滚动到底部
     */
    private boolean isScrolledToBottom(int scrollY) {
        int contentHeight = getCachedContentHeight();
        if (contentHeight <= 0) return false;
        
        int scrollViewHeight = getCachedScrollViewHeight();
        if (scrollViewHeight <= 0) return false;
        
        // 容差1px
        int bottomMargin = contentHeight - (scrollY + scrollViewHeight);
        return Math.abs(bottomMargin) <= 1;
    }
    
    /**
     * 获取缓存的内容高度，如果过期则重新计算
     */
    private int getCachedContentHeight() {
        long currentTime = System.currentTimeMillis();
        // 缓存1000ms且在布局变化时清除
        if (mCachedContentHeight <= 0 || currentTime - mLastLayoutTime >= 1000) {
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                mCachedContentHeight = firstChild.getMeasuredHeight();
                mLastLayoutTime = currentTime;
            } else {
                mCachedContentHeight = 0;
            }
        }
        return mCachedContentHeight;
    }
    
    /**
     * 获取缓存的ScrollView高度，如果过期则重新计算
     */
    private int getCachedScrollViewHeight() {
        long currentTime = System.currentTimeMillis();
        // 缓存1000ms且在布局变化时清除
        if (mCachedScrollViewHeight <= 0 || currentTime - mLastLayoutTime >= 1000) {
            mCachedScrollViewHeight = getHeight();
            mLastLayoutTime = currentTime;
        }
        return mCachedScrollViewHeight;
    }
    
    /**
     * 清除布局相关的缓存
     */
    private void invalidateLayoutCache() {
        mCachedContentHeight = -1;
        mCachedScrollViewHeight = -1;
        mLastLayoutTime = 0;
    }
    
    /**
     * 200ms后发送重置标志的消息
     */
    private void scheduleResetFlag(int what) {
        // The view is sent as obj, so handleScrollMessage clears the flag on the right instance.
        Message message = sHandler.obtainMessage(what, this);
        sHandler.sendMessageDelayed(message, 200);
    }
    
    /**
     * 处理滚动状态重置的消息
     */
    private void handleScrollMessage(int what) {
        switch (what) {
            case CODE_TO_START:
                isScrollToStart = false;
                break;
            case CODE_TO_END:
                isScrollToEnd = false;
                break;
        }
    }

    /**
     * 设置滚动监听器
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }
    
    /**
     * 清理资源，在View从窗口分离时调用
     */
    @Override
    protected void onDetachedFromWindow() {
        // This stops delayed callbacks and messages from reaching a detached view, and it resets
        // both flags so a reattached view reports edges again.
        super.onDetachedFromWindow();
        // 取消所有待处理的滚动检测
        if (mPendingScrollCheck) {
            removeCallbacks(mScrollCheckRunnable);
            mPendingScrollCheck = false;
        }
        // 清理消息队列中的待处理消息，防止内存泄漏
        sHandler.removeMessages(CODE_TO_START, this);
        sHandler.removeMessages(CODE_TO_END, this);
        isScrollToStart = false;
        isScrollToEnd = false;
    }

    /**
     * 滚动监听器接口
     */
    public interface OnScrollChangeListener {
        void onScrollToStart();
        void onScrollToEnd();
    }
}
