/*
 * Stand-in for the costum PullToRefreshListView widget: a ListView whose first row (position 0) is a header kept by
 * the list, so callers subtract one from clicked positions. Dragging down while the top of the list shows opens the
 * header ("Pull to refresh", then "Release to refresh" once pulled far enough); releasing there shows "Loading..." and
 * calls OnRefreshListener.onRefresh(); onRefreshComplete() closes the header again.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private OnRefreshListener onRefreshListener;
    private final LinearLayout header;
    private final LinearLayout headerContent;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int releaseDistance;
    private int state = IDLE;
    private float pullStartY;
    private boolean pulling;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        releaseDistance = (int) (60 * density);
        header = new LinearLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        headerContent.setPadding(padding, padding, padding, padding);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerText.setPadding(padding, 0, 0, 0);
        headerContent.addView(headerProgress);
        headerContent.addView(headerText);
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
        setHeaderDividersEnabled(false);
        setState(IDLE, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * The library also has a form of this method that takes a "last updated" text for the header.
     * This stub has only this form and shows no such text.
     */
    public void onRefreshComplete() {
        setState(IDLE, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = ev.getY();
                pulling = state != REFRESHING && getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    int pull = (int) ((ev.getY() - pullStartY) / 2);
                    if (pull > 0) {
                        setState(pull >= releaseDistance ? RELEASE : PULL, pull);
                    } else {
                        setState(IDLE, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setState(REFRESHING, 0);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        setState(IDLE, 0);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    boolean isRefreshing() {
        return state == REFRESHING;
    }

    /**
     * This stub's header holds only a small spinner and one line of text, and it is hidden with
     * GONE and zero padding. The library's header also has an arrow icon that turns as the pull
     * passes the release point and a "last updated" line, and it is hidden by scrolling past it.
     */
    private void setState(int newState, int pull) {
        state = newState;
        headerContent.setVisibility(newState == IDLE ? View.GONE : View.VISIBLE);
        headerProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        headerText.setText(newState == REFRESHING ? "Loading..."
                : newState == RELEASE ? "Release to refresh" : "Pull to refresh");
        header.setPadding(0, pull, 0, 0);
    }
}
