package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Wraps a feed card adapter and puts an AdMob banner row after every AD_INTERVAL cards. The cards
 * are drawn by the wrapped adapter with their own data positions, so the positions its click
 * handlers hand on (PARAM_FEED_ITEM_POSITION) stay indexes into the feed list. A change the
 * wrapped adapter announces reaches the list through this wrapper.
 */
public class FeedAdmobAdapter extends BaseAdapter {
    /**
     * Number of cards between two banner rows.
     */
    static final int AD_INTERVAL = 10;

    private Activity mActivity;
    private BaseAdapter mAdapter;

    public FeedAdmobAdapter(Activity activity, BaseAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
        // The callers also notify the wrapped adapter alone (after setData, a removal...); the
        // list only listens to this wrapper.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * The cards plus one banner per AD_INTERVAL cards: 25 cards give 27 rows, banners at rows 10
     * and 21.
     */
    @Override
    public int getCount() {
        int count = mAdapter.getCount();
        return count + count / AD_INTERVAL;
    }

    private boolean isAdPosition(int position) {
        return (position + 1) % (AD_INTERVAL + 1) == 0;
    }

    /**
     * The card position of a card row: the row minus the banners above it.
     */
    private int getDataPosition(int position) {
        return position - position / (AD_INTERVAL + 1);
    }

    /**
     * A banner row has no item.
     */
    @Override
    public Object getItem(int position) {
        if (isAdPosition(position)) {
            return null;
        }
        return mAdapter.getItem(getDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The banner is one more view type, so a banner view is never handed to the wrapped adapter
     * for reuse, nor a card view to a banner row.
     */
    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return mAdapter.getViewTypeCount();
        }
        return mAdapter.getItemViewType(getDataPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isAdPosition(position)) {
            if (convertView instanceof AdView) {
                return convertView;
            }
            AdView adView = new AdView(mActivity);
            adView.loadAd(new AdRequest.Builder().build());
            return adView;
        }
        return mAdapter.getView(getDataPosition(position), convertView, parent);
    }
}
