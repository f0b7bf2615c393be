// Stand-in for SuperRecyclerView: a RecyclerView inside a pull-to-refresh SwipeRefreshLayout, with a
// load-more listener and a small "more" progress bar at the bottom; its children are built in code.
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Load-more: after each scroll (RecyclerView also reports a scroll of 0,0 after a layout that
 * changes the visible range) the more-listener is asked for more when one is set, no load is
 * running, the adapter has items and (item count - last visible position) <= the threshold
 * (default 10). The load counts as running, with the more-progress shown, until hideMoreProgress() is called or
 * the adapter reports a data change.
 */
public class SuperRecyclerView extends FrameLayout {
    private static final int DEFAULT_MORE_THRESHOLD = 10;

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private ProgressBar moreProgress;
    private OnMoreListener onMoreListener;
    private int moreThreshold = DEFAULT_MORE_THRESHOLD;
    private boolean loadingMore;
    private RecyclerView.Adapter<?> adapter;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            hideMoreProgress();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            hideMoreProgress();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            hideMoreProgress();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            hideMoreProgress();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            hideMoreProgress();
        }
    };

    public SuperRecyclerView(Context context) {
        super(context);
        build();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        build();
    }

    private void build() {
        Context context = getContext();
        swipeLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        swipeLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        moreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        moreProgress.setVisibility(View.GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        swipeLayout.setEnabled(isEnabled());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                maybeAskForMore();
            }
        });
    }

    private void maybeAskForMore() {
        if (onMoreListener == null || loadingMore) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> current = recyclerView.getAdapter();
        if (!(layoutManager instanceof LinearLayoutManager) || current == null) {
            return;
        }
        int total = current.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (total > 0 && total - lastVisible <= moreThreshold) {
            loadingMore = true;
            moreProgress.setVisibility(View.VISIBLE);
            onMoreListener.onMoreAsked(total, moreThreshold, lastVisible);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Sets the colours of the refresh spinner, as colour resource ids. */
    public void setRefreshingColorResources(int... colorRes) {
        swipeLayout.setColorSchemeResources(colorRes);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setOnRefreshListener(listener);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        onMoreListener = listener;
    }

    /** Sets the more-listener and how many items before the end the list asks for more. */
    public void setupMoreListener(OnMoreListener listener, int max) {
        onMoreListener = listener;
        moreThreshold = max;
    }

    /** Hides the more-progress, ends the running load and stops the refresh spinner. */
    public void hideMoreProgress() {
        loadingMore = false;
        moreProgress.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }

    /** Enables or disables pull-to-refresh. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (swipeLayout != null) {
            swipeLayout.setEnabled(enabled);
        }
    }
}
