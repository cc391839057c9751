package com.ralbetor.rdchat.view;

import android.widget.AbsListView;

/**
 * Joins a pager's tab pages to the header they share. The holder of the header hears onScroll
 * from the page that scrolled (pagePosition) and moves the header; a page hears adjustScroll with
 * the header's visible height and lines its list up under it.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
