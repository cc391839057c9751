/*
 * Shows a member's interests as orange chips in one tab of a scrolling tab holder, without any
 * network call. newInstance stores the tab position and a comma-separated interest string, and
 * onCreate puts that string into mListItems as the only item. onActivityCreated binds a
 * WallInfoAdapter, whose single row splits the string and adds one chip per interest to a
 * FlowLayout. Scroll events are forwarded to the holder, and adjustScroll places the row relative
 * to the placeholder header.
 */
package com.ralbetor.rdchat.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.FlowLayout;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

public class WallInfoViewFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_INTEREST = "interest";
    
    private int mPosition;
    /**
     * Comma-separated interests, such as "music,travel"; it becomes the list's only item.
     */
    private String mInterest;
    
    private ListView mListView;
    private ArrayList<String> mListItems;
    private WallInfoAdapter mAdapter;
    
    public static Fragment newInstance(int position, String interest) {
    	WallInfoViewFragment f = new WallInfoViewFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_INTEREST, interest);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
        mInterest = getArguments().getString(ARG_INTEREST);
        
        mListItems = new ArrayList<String>();
        // The list holds just this string, which the adapter shows as one row.
        mListItems.add(mInterest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("SOME_LOG", "WallInfoViewFragment/onCreateView");
        View v = inflater.inflate(R.layout.view_listview, null);
        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setBackgroundColor(getResources().getColor(R.color.feed_background));
        
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        // The placeholder header at position 0 puts the interest row at position 1.
        mListView.addHeaderView(placeHolderView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.d("SOME_LOG", "WallInfoViewFragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mListView.setOnScrollListener(this);
        mAdapter = new WallInfoAdapter(this, mListItems);
        mListView.setAdapter(mAdapter);
    }   

    @Override
    public void adjustScroll(int scrollHeight) {
    	// keep the current position when the header is collapsed and the list is already past it
    	if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
    		return;
    	}
    	
    	// Places row 1, the interest row, scrollHeight pixels from the top, unless the early
    	// return above kept the current position.
    	mListView.setSelectionFromTop(1, scrollHeight);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards scroll events tagged with mPosition when a holder is set.
		if(mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {/*Unused*/ }
	
    /**
     * Turns the interest string into chips, using the fragment's resources for the text color.
     */
    public class WallInfoAdapter extends BaseAdapter {

    	private List<String> mDataList;
    	private Fragment mActivity;
    	private LayoutInflater inflater;
    	
    	/**
    	 * 
    	 * {Description : WallInfoAdapter constructor}
    	 * @param activity
    	 * @param list
    	 */
    	public WallInfoAdapter(Fragment activity, ArrayList<String> list) {
    		mActivity = activity;
    		mDataList = list;
    	}
    	
    	@Override
        public int getCount() {
    		return mDataList.size();
        }
    	
        @Override
        public String getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// The inflater is taken from the host activity on first use and kept.
        	if( inflater == null ){
        		inflater = (LayoutInflater) mActivity.getActivity().getSystemService(mActivity.getActivity().LAYOUT_INFLATER_SERVICE);
        	}
        	
            View vi = convertView;
            
            // Chips are added only to a freshly inflated row; a recycled view is returned
            // unchanged.
            if (convertView == null) {
            	vi = inflater.inflate(R.layout.view_wall_info, parent, false);
            	FlowLayout fl = (FlowLayout)vi.findViewById(R.id.flow_layout);
            	
            	String datas = getItem(position);
            	
            	if(!Utils.isNull(datas)){
	            	// "music,travel" gives two chips labelled music and travel, each with its text
	            	// padded 30 by 10 pixels inside an orange background.
	            	String[] dataarray = datas.split(",");
	            	for(int i = 0 ; i < dataarray.length; i ++) {
	            		TextView textView = new TextView(mActivity.getActivity());
	            		textView.setBackgroundResource(R.drawable.button_orange);
		        		textView.setText(dataarray[i]);
		        		textView.setTextColor(getResources().getColor(R.color.white));
		        		textView.setPadding(30, 10, 30, 10);
		        		
		        		// The wrapping LinearLayout's top and right padding spaces each chip from
		        		// its neighbours in the FlowLayout.
		        		LinearLayout itemLayout = new LinearLayout(mActivity.getActivity());
		        		itemLayout.setPadding(0, 20, 20, 0);
		        		itemLayout.addView(textView);
		        		
		        		fl.addView(itemLayout);
	            	}
            	}
            }
            
            return vi;
        }
    }
}
