package com.ralbetor.rdchat.view;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

/**
 * A tab page under a shared header. The page reports its own scrolling to mScrollTabHolder, the
 * holder of the header, and lines itself up in adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    /**
     * A page only sends scroll events to its holder; it does not take them in.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
