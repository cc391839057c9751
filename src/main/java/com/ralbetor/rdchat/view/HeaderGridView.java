package com.ralbetor.rdchat.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header takes a whole row: setAdapter wraps
 * the adapter so that every header fills the first cell of its row across the full width, and the
 * other cells of that row stay empty. Items come after the headers, so item i sits at grid
 * position (headers x columns) + i.
 */
public class HeaderGridView extends GridView {

    private ArrayList<FullWidthContainer> mHeaders = new ArrayList<FullWidthContainer>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        FullWidthContainer container = new FullWidthContainer(getContext());
        container.addView(v);
        mHeaders.add(container);

        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.release();
        }
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    private int getColumns() {
        return Math.max(1, getNumColumns());
    }

    /**
     * Holds one header and measures it across the whole grid, though the grid gives it one cell.
     */
    private class FullWidthContainer extends FrameLayout {

        FullWidthContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int gridWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (gridWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fills an empty cell beside a header, as tall as that header.
     */
    private class HeaderFiller extends View {
        private final View mHeader;

        HeaderFiller(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    /**
     * The app's adapter with a row of cells in front of it for each header.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        private int getHeaderCells() {
            return mHeaders.size() * getColumns();
        }

        @Override
        public int getCount() {
            return getHeaderCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < getHeaderCells()) {
                return null;
            }
            return mAdapter.getItem(position - getHeaderCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < getHeaderCells()) {
                return -1;
            }
            return mAdapter.getItemId(position - getHeaderCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < getHeaderCells()) {
                return false;
            }
            return mAdapter.isEnabled(position - getHeaderCells());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into item views.
            if (position < getHeaderCells()) {
                return ITEM_VIEW_TYPE_IGNORE;
            }
            return mAdapter.getItemViewType(position - getHeaderCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < getHeaderCells()) {
                FullWidthContainer header = mHeaders.get(position / getColumns());
                if (position % getColumns() == 0) {
                    return header;
                }
                return new HeaderFiller(parent.getContext(), header);
            }
            return mAdapter.getView(position - getHeaderCells(), convertView, parent);
        }
    }
}
