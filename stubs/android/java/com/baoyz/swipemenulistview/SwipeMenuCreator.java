/* Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu a swiped row shows. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
