/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose rows can be swiped sideways. A
 * horizontal drag on a row in the set direction (DIRECTION_LEFT: finger moves left, the menu shows at the row's right
 * end; DIRECTION_RIGHT: the other way round) shows the items the SwipeMenuCreator makes for that row; any other
 * direction value swipes nothing. Clicking an item calls OnMenuItemClickListener.onMenuItemClick(position, menu, index)
 * and closes the menu unless the listener returns true. A drag the other way, a touch on another row or a change of
 * the data closes it.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private int swipeDirection = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private SwipeMenu openMenu;

    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
        closeMenu();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        openMenu = null;
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    /** Follows a gesture; true while it is a sideways swipe of a row (the list then does not scroll or click). */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                    closeMenu();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION
                        && (swipeDirection == DIRECTION_LEFT || swipeDirection == DIRECTION_RIGHT)) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    float dx = ev.getX() - downX;
                    if (swipeDirection == DIRECTION_LEFT ? dx < 0 : dx > 0) {
                        openMenu(downPosition);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return false;
            default:
                return swiping;
        }
    }

    private void openMenu(int position) {
        if (menuCreator == null) {
            return;
        }
        openMenu = new SwipeMenu(getContext());
        // The creator runs each time a menu opens and fills a new SwipeMenu. The library's adapter
        // instead calls it once when it builds each row view and sets a view type on that menu,
        // which this stub does not.
        menuCreator.create(openMenu);
        openPosition = position;
        refreshRows();
    }

    private void closeMenu() {
        if (openPosition != INVALID_POSITION) {
            openPosition = INVALID_POSITION;
            openMenu = null;
            refreshRows();
        }
    }

    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RowView) {
                ((RowView) child).bind(getFirstVisiblePosition() + i);
            }
        }
    }

    /** A row: the adapter's own view and, while its menu is open, the menu's items at the swiped side. */
    private class RowView extends LinearLayout {

        View content;
        private final LinearLayout menuView;

        RowView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            removeAllViews();
            content = view;
            ViewGroup.LayoutParams own = view.getLayoutParams();
            addView(content, new LayoutParams(0, own != null ? own.height : LayoutParams.WRAP_CONTENT, 1f));
        }

        void bind(final int position) {
            removeView(menuView);
            menuView.removeAllViews();
            if (position != openPosition || openMenu == null) {
                return;
            }
            // The items are added to the row at once and narrow the content, which has weight 1;
            // the library slides the menu in with an animation instead.
            addView(menuView, swipeDirection == DIRECTION_RIGHT ? 0 : 1,
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            final SwipeMenu menu = openMenu;
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                if (item.background != 0) {
                    itemView.setBackgroundResource(item.background);
                }
                if (item.icon != 0) {
                    itemView.setImageResource(item.icon);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            closeMenu();
                        }
                    }
                });
                int width = item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT;
                menuView.addView(itemView, new LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** Wraps the app's adapter so each of its rows sits in a RowView. */
    private class RowAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    openPosition = INVALID_POSITION;
                    openMenu = null;
                }

                @Override
                public void onInvalidated() {
                    onChanged();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            row.bind(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
