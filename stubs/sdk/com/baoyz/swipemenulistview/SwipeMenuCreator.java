// Stand-in for the SwipeMenuListView library's com.baoyz.swipemenulistview.SwipeMenuCreator.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row; called once per row view, with the row's view type in the menu.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
