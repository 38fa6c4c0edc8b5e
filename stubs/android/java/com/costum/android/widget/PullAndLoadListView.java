/*
 * Stand-in for the costum PullAndLoadListView widget: a PullToRefreshListView that also loads more at its end. When
 * the user scrolls to the last row, or drags up while the last row shows, it shows a "Loading..." footer row and calls
 * OnLoadMoreListener.onLoadMore() once; onLoadMoreComplete() hides the footer and allows the next load;
 * setOnLoadMoreListener(null) stops loading more.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullAndLoadListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private final LinearLayout footerContent;
    private final int touchSlop;
    private boolean loadingMore;
    private float downY;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(padding, padding, padding, padding);
        TextView footerText = new TextView(context);
        footerText.setText("Loading...");
        footerText.setPadding(padding, 0, 0, 0);
        footerContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        footerContent.addView(footerText);
        footerContent.setVisibility(View.GONE);
        footer.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setFooterDividersEnabled(false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY < -touchSlop
                && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
        return handled;
    }

    private void loadMore() {
        boolean hasRows = getCount() > getHeaderViewsCount() + getFooterViewsCount();
        if (onLoadMoreListener != null && !loadingMore && hasRows && !isRefreshing()) {
            loadingMore = true;
            footerContent.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }
}
