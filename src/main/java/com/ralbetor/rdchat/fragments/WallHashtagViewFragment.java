/*
 * Shows a member's hashtags as sized tag chips in one tab of a scrolling tab holder.
 * onActivityCreated binds a WallHashtagAdapter to mListItems and calls getHashtagData. That method
 * shows a progress dialog and fetches all hashtags of mSeq with an authenticated Volley request.
 * The reply is flattened into one string of tag&count&rank entries joined by commas and stored as
 * the list's only item, and the dialog is hidden. The adapter's single row splits that string back
 * apart and adds one chip per tag to a FlowLayout, sizing the text by count and rank.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Dialog;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.PeopleHashtag;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.FlowLayout;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WallHashtagViewFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_SEQ = "seq";
    
    private int mPosition;
    private int mSeq;
    
    private ListView mListView;
    private ArrayList<String> mListItems;
    private WallHashtagAdapter mAdapter;
    /**
     * Built in onCreate from the host activity. getHashtagData shows it, the success path
     * dismisses it, and it is also handed to the error listener.
     */
    private Dialog		mLoadingDialog;
    
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	Log.d("SOME_LOG", "WallHashtagViewFragment/onErrorResponse : " + error.toString());
        }
    };
    
    public static Fragment newInstance(int position, int seq) {
    	WallHashtagViewFragment f = new WallHashtagViewFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SEQ, seq);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
        mSeq = getArguments().getInt(ARG_SEQ);
        mListItems = new ArrayList<String>();
        // getActivity() is available once onCreate runs, so the dialog can take the activity as
        // its context here.
        mLoadingDialog = AppController.coreViews.getProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("SOME_LOG", "WallHashtagViewFragment/onCreateView");
        
        View v = inflater.inflate(R.layout.view_listview, null);
        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setBackgroundColor(getResources().getColor(R.color.feed_background));
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        // Placeholder header at position 0, so the tag row is row 1 for adjustScroll.
        mListView.addHeaderView(placeHolderView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.d("SOME_LOG", "WallHashtagViewFragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mListView.setOnScrollListener(this);
        mAdapter = new WallHashtagAdapter(this, mListItems);
        mListView.setAdapter(mAdapter);
        getHashtagData();
    }   

    @Override
    public void adjustScroll(int scrollHeight) {
    	// keep the current position when the header is collapsed and the list is already past it
    	if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
    		return;
    	}
    	
    	// Row 1 is the tag row under the placeholder header; it is placed scrollHeight pixels from
    	// the top.
    	mListView.setSelectionFromTop(1, scrollHeight);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll events reach the holder only when one is set, tagged with mPosition.
		if(mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {/*Unused*/ }
	
    private void onLoadingShow() {
		mLoadingDialog.show();
	}
    private void onLoadingHide() {
		mLoadingDialog.dismiss();
	}
	//My hashtag 정보 새로고침
	private void getHashtagData() {
    	//loding bar 표시
    	onLoadingShow();
    	
    	//Myhashtag list controller url 설정
		String URL = "https://api.service.example/people/{0,number,#}/hashtags/some/all";
		// With mSeq 1234 this becomes .../people/1234/hashtags/some/all, the '#' pattern keeping
		// grouping separators out.
		final String requestURL = MessageFormat.format(URL, mSeq);
		//인증 헤더 
		JsonArrayRequest req = new JsonArrayRequest(requestURL,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						Log.d("SOME_LOG", "onResponse = " + response.toString());
						 
						String feedHashtags = ""; 
						// tagname&cnt&rank,tagname&cnt&rank,...
						for (int i = 0; i < response.length(); i++) {
							try {
								//Vo class로 컨버트 
								PeopleHashtag hashtagObject = new Gson().fromJson(response.getJSONObject(i).toString(), PeopleHashtag.class);					
								feedHashtags += hashtagObject.getHashtag() + "&" + hashtagObject.getCnt()  + "&" + hashtagObject.getRank() + ",";
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}//for
						feedHashtags = feedHashtags.substring(0,feedHashtags.length());
						// The list is emptied first, so after each reply it holds one string: the
						// whole tag set, or an empty string for an empty reply.
						if(mListItems != null){
							mListItems.clear();
						}
						mListItems.add(feedHashtags);
						
						mAdapter.notifyDataSetChanged();
						//로딩바 감추기 
						onLoadingHide();
					}// onResponse

				
		},AppController.coreLogic.getErrorListener(mLoadingDialog)){

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Adds the basic auth header from coreLogic to the request.
					return AppController.coreLogic.createBasicAuthHeader();
				}  
		
			 };
		AppController.getInstance().addToRequestQueue(req);
	}
	
    /**
     * Binds the flattened tag string to rows; as an inner class it uses the fragment's resources
     * for the text color.
     */
    public class WallHashtagAdapter extends BaseAdapter {

    	private List<String> mDataList;
    	/**
    	 * The owning fragment, whose activity supplies the inflater and the context for new views.
    	 */
    	private Fragment mActivity;
    	private LayoutInflater inflater;
    	
    	/**
    	 * 
    	 * {Description : WallHashtagAdapter constructor}
    	 * @param activity
    	 * @param list
    	 */
    	public WallHashtagAdapter(Fragment activity, ArrayList<String> list) {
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
        	
        	// The inflater is fetched from the host activity on the first getView call and reused
        	// afterwards.
        	if( inflater == null ){
        		inflater = (LayoutInflater) mActivity.getActivity().getSystemService(mActivity.getActivity().LAYOUT_INFLATER_SERVICE);
        	}
        	
            View vi = convertView;
            // Chips are built only when a fresh row is inflated; a recycled convertView is
            // returned as it is.
            if (convertView == null) {
            	vi = inflater.inflate(R.layout.view_wall_hashtag, parent, false);
            	FlowLayout fl = (FlowLayout)vi.findViewById(R.id.flow_layout);
            	
            	String datas = getItem(position);
            	
            	if(!Utils.isNull(datas)){
	            	// split drops the trailing empty piece after the final comma, so
	            	// "food&3&1,trip&1&2," yields two entries, each split on & into name, count
	            	// and rank.
	            	String[] dataarray = datas.split(",");
	            	for(int i = 0 ; i < dataarray.length; i ++) {
	            		String[] itemdata = dataarray[i].split("&");
	            		
	            		TextView textView = new TextView(mActivity.getActivity());
	            		
	            		textView.setBackgroundResource(R.drawable.button_gray);
		        		textView.setText("# " + itemdata[0]);
		        		textView.setTextColor(getResources().getColor(R.color.white));
		        		textView.setPadding(30, 10, 30, 10);
		        		
		        		// larger text for the top ranked tags used more than once
		        		if (Integer.parseInt(itemdata[1]) > 1){
		        			switch (Integer.parseInt(itemdata[2])){
		        			case 1:
		        				textView.setTextSize(25);
		        				break;
		        			case 2:
		        				textView.setTextSize(20);
		        				break;
		        			default:
		        				textView.setTextSize(15);
		        			}
		        		} else {
		        			textView.setTextSize(15);
		        		}
	            		
		        		// Each chip sits in its own LinearLayout, whose top and right padding
		        		// spaces it from its neighbours in the FlowLayout.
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
