// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.SmartRefreshLayout (pull down to refresh, pull up to load more)
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final RefreshHeader header;
    private final RefreshFooter footer;
    private final int touchSlop;
    private final int minDistance;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private boolean pullDown;
    private float downY;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.onStateChanged(RefreshInternal.STATE_FINISH);
            // The offset jumps back to zero at once in this stub, while the SmartRefreshLayout
            // library animates the header back into place.
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (loading) {
            loading = false;
            footer.onStateChanged(noMoreData ? RefreshInternal.STATE_NO_MORE : RefreshInternal.STATE_FINISH);
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        finishLoadMore();
        footer.onStateChanged(RefreshInternal.STATE_NO_MORE);
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        footer.onStateChanged(noMoreData ? RefreshInternal.STATE_NO_MORE : RefreshInternal.STATE_NONE);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /**
     * Drags are seen only through touch interception here, so nested scrolling from a child is not
     * handled, unlike the library's layout, which acts as a nested scrolling parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDrag(ev.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDrag(ev.getY());
                if (dragging) {
                    float dy = (ev.getY() - downY) / 2;
                    moveTo(pullDown ? Math.max(0, dy) : Math.min(0, dy));
                    if (pullDown) {
                        header.onStateChanged(offset >= threshold(header) ? RefreshInternal.STATE_RELEASE : RefreshInternal.STATE_PULLING);
                    } else {
                        footer.onStateChanged(noMoreData ? RefreshInternal.STATE_NO_MORE
                                : -offset >= threshold(footer) ? RefreshInternal.STATE_RELEASE : RefreshInternal.STATE_PULLING);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && pullDown && offset >= threshold(header)) {
                    refreshing = true;
                    header.onStateChanged(RefreshInternal.STATE_LOADING);
                    moveTo(header.getView().getHeight());
                    refreshListener.onRefresh(this);
                } else if (up && !pullDown && !noMoreData && -offset >= threshold(footer)) {
                    loading = true;
                    footer.onStateChanged(RefreshInternal.STATE_LOADING);
                    moveTo(-footer.getView().getHeight());
                    loadMoreListener.onLoadMore(this);
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(offset);
    }

    private void startDrag(float y) {
        if (refreshing || loading) return;
        float dy = y - downY;
        View content = content();
        if (dy > touchSlop && refreshListener != null && (content == null || !content.canScrollVertically(-1))) {
            pullDown = true;
        } else if (dy < -touchSlop && enableLoadMore && loadMoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            pullDown = false;
        } else {
            return;
        }
        dragging = true;
        downY = y;
    }

    private int threshold(RefreshInternal view) {
        return Math.max(view.getView().getHeight(), minDistance);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header.getView() && child != footer.getView()) return child;
        }
        return null;
    }

    private void moveTo(float y) {
        offset = y;
        View content = content();
        if (content != null) content.setTranslationY(y);
        header.getView().setTranslationY(y - header.getView().getHeight());
        footer.getView().setTranslationY(y + footer.getView().getHeight());
    }
}
