/*
 * Shows a member's wall feed as one tab of a scrolling tab holder. newInstance stores the tab
 * position and member sequence, and onActivityCreated sends two authenticated Volley requests for
 * page 1: one for feed posts, one for vote results. Feed posts are parsed with Gson, saved through
 * dbHelper and loaded into mListItems behind a WallFeedFragmentAdapter, while vote results are
 * only saved. Results from the detail, edit and vote-image screens come back through
 * onActivityResult, which replaces, drops or filters entries in mListItems and rebinds the
 * adapter.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.WallFeedFragmentAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.models.Vote;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallFeedListFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener{

    private static final String ARG_POSITION = "position";
    private static final String ARG_SEQ = "seq";
    
    /**
     * Tab index from the arguments, passed on with each scroll event forwarded in onScroll.
     */
    private int mPosition;
    /**
     * Member sequence from the arguments; it fills the first placeholder of both request URLs.
     */
    private int mSeq;
    
    private ListView mListView;
    private WallFeedFragmentAdapter mAdapter;
    /**
     * Backing list for the adapter: the feed reply refills it in place, while resetData,
     * deleteData and blockUser swap in a new list and hand it over through setData.
     */
    private LinkedList<Bbs> mListItems;
    boolean lastItemVisibleFlag = false;
    /**
     * Page sent in both requests issued from onActivityCreated.
     */
    int pg = 1;
    
    /**
     * Packs the tab position and member sequence into the arguments bundle so onCreate can read
     * them back, including after the system recreates the fragment.
     */
    public static Fragment newInstance(int position, int seq) {
    	Log.d("SOME_LOG", "WallFeedListFragment/newInstance");
    	WallFeedListFragment f = new WallFeedListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SEQ, seq); //PEOPLE_SEQ
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("SOME_LOG", "WallFeedListFragment/onCreate");
        super.onCreate(savedInstanceState);
        // Reads the values stored by newInstance; a missing key reads as 0.
        mPosition = getArguments().getInt(ARG_POSITION);
        mSeq = getArguments().getInt(ARG_SEQ);
        mListItems = new LinkedList<Bbs>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("SOME_LOG", "WallFeedListFragment/onCreateView");
        View v = inflater.inflate(R.layout.view_listview, null);
        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setBackgroundColor(getResources().getColor(R.color.feed_background));
        
        // Placeholder header view
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        // The placeholder header takes list position 0, so the first feed row sits at position 1,
        // which adjustScroll targets.
        mListView.addHeaderView(placeHolderView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("SOME_LOG", "WallFeedListFragment/onActivityCreated");
        
        mListView.setOnScrollListener(this);
        // The adapter is built here, after onCreate has created mListItems and onCreateView has
        // set up mListView.
        mAdapter = new WallFeedFragmentAdapter(this, mListItems);
        mListView.setAdapter(mAdapter);
        
        // Both requests go out together and complete independently, so vote results may be saved
        // before or after the feed rows appear.
        getFeedList(pg);
        getFeedVoteList(pg);
        
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    	// keep the current position when the header is collapsed and the list is already past it
    	if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
    		return;
    	}
    	
    	// Puts row 1, the first item after the placeholder header, scrollHeight pixels below the
    	// list's top; for 120 the row starts 120 pixels down.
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

	public void getFeedList(final int pg) {
    	Log.d("SOME_LOG", "WallFeedListFragment/getFeedList");
    	String url = "https://api.service.example/people/{0,number,#}/feeds/some/{1,number,#}";
		Log.d("SOME_LOG", "WallFeedListFragment/getFeedList/url : " + url);
		Log.d("SOME_LOG", "WallFeedListFragment/getFeedList/mSeq :" + mSeq);
		Log.d("SOME_LOG", "WallFeedListFragment/getFeedList/pg2  :" + pg);
		// With mSeq 1234 and pg 1 the '#' pattern prints each number without grouping separators,
		// giving .../people/1234/feeds/some/1; a plain {0} could print 1,234.
		final String requestUrl = MessageFormat.format(url, mSeq, pg);
        
		// The anonymous subclass adds the basic auth header from coreLogic; replies go to
		// successListener and failures to errorListener.
		JsonArrayRequest req = new JsonArrayRequest(requestUrl, successListener, errorListener){
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError { 
	           return AppController.coreLogic.createBasicAuthHeader();
	        }
	    };
        
        AppController.getInstance().addToRequestQueue(req);
    }
	
	public void getFeedVoteList(final int pg) {
    	Log.d("SOME_LOG", "WallFeedListFragment/getFeedVoteList");
    	String url = "https://api.service.example/people/{0,number,#}/feeds/some/vote/result/{1,number,#}"; 
		
		// Same member and page placeholders as getFeedList, but replies go to successVoteListener.
		final String requestUrl = MessageFormat.format(url, mSeq, pg);
        
		JsonArrayRequest req = new JsonArrayRequest(requestUrl, successVoteListener, errorListener){
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError { 
	           return AppController.coreLogic.createBasicAuthHeader();
	        }
	    };
        
        AppController.getInstance().addToRequestQueue(req);
    }
    

    /**
     * 
     * {Description : stores the loaded feeds and shows them in the list}
     */
    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
        	Log.v("HTTP", "samplelist fragment body is " + response.toString());
            
        	List<Bbs> allList = new LinkedList<Bbs>();
    		for (int i = 0; i < response.length(); i++) {
    			try {
    				// Each element is parsed and saved on its own, so an element that can't be
    				// read as a JSON object is printed and skipped while the rest still load.
    				Bbs bbsVo = convertModel(response.getJSONObject(i));
    				
    				allList.add(bbsVo);
    				
		    		//DB Save
					AppController.dbHelper.saveFeed(bbsVo);
    			} catch (JSONException e) {
    				System.out.println(e.getMessage());
    			} 
    		} 
    		// Clearing and refilling keeps mListItems as the same list, so each reply replaces the
    		// previous rows rather than appending to them.
    		if( mListItems == null ){
    			mListItems = new LinkedList<Bbs>();
    		}else{
    			mListItems.clear();
    		}
    		
    		mListItems.addAll(allList);
    		
    		mAdapter.notifyDataSetChanged();
    		
        }
        
    };
    
    Response.Listener<JSONArray> successVoteListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
        	Log.v("HTTP", "body is " + response.toString());
            
            
        	List<Vote> list = new LinkedList<Vote>();
    		for (int i = 0; i < response.length(); i++) {
    			try {
    				// Each vote result is mapped to Vote by Gson and stored through dbHelper; none
    				// of it reaches the adapter here.
    				Vote voteItem = new Gson().fromJson(response.getJSONObject(i).toString(), Vote.class);
    				list.add(voteItem);
    				//DB Save
    				AppController.dbHelper.saveFeedVote(voteItem);
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
            
        }

    };
    
    /**
     * 
     * {Description : onErrorResponse}
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	// Both fetches share this listener, which only logs, so a failed request leaves the
        	// list as it was.
        	Log.d("SOME_LOG", "WallFeedListFragment/onErrorResponse : " + error.toString());
        }
        
    };
    
    /**
     * 
     * {Description : converts a JSON object into a Bbs model}
     * @param myObjects
     * @return Bbs
     */
    private final Bbs convertModel(final JSONObject myObjects) {    	
    	
        // The JSONObject is turned back into text and Gson maps its keys onto Bbs fields by name.
        Gson gson = new Gson();
        Bbs BbsVo = gson.fromJson(myObjects.toString(), Bbs.class);
        return BbsVo;
    } 

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.d("SOME_LOG", "WallFeedListFragment/onActivityResult/requestCode : " + requestCode);

      // Each branch acts only on RESULT_OK with non-null data; other request codes fall through
      // untouched.
      switch(requestCode)
      {
        // vote image chosen
        case RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW :
        	if (resultCode == Activity.RESULT_OK && data != null) {
        		// A missing PARAM_FEED_ITEM_POSITION reads as 0, which makes resetData replace the
        		// first row.
        		final Bbs resultBbs = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");
        		final int index = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
        		final int bbsSeq = data.getIntExtra("PARAM_FEED_SEQ", 0);
        		String[] voteImgName = data.getStringArrayExtra("PARAM_STYLE_VOTE_IMG");
        		
        		// Posts the vote using the feed sequence and the first chosen image name, then
        		// swaps in the updated item locally without waiting for the server reply.
        		voteImgClick(bbsSeq, voteImgName[0]);
        		resetData(index, resultBbs);
        	}
        	break;
        	
        // item deleted, hidden, blocked or changed
        case RequestCode.REQ_CODE_FEED_VIEW :
        	if (resultCode == Activity.RESULT_OK && data != null) {
        		final Bbs resultBbs = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");
        		final int index = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
        		
        		boolean isDelete	= data.getExtras().getBoolean("PARAM_FEED_DELETED");
    			boolean isHided 	= data.getExtras().getBoolean("PARAM_FEED_HIDED");
    			boolean isBlocked	= data.getExtras().getBoolean("PARAM_FEED_BLOCKED");
    			
    			// Flags are checked in the order delete, hide, block. A hidden item is dropped
    			// like a deleted one, and a blocked author loses all their items. Otherwise the
    			// returned item replaces the one at index.
    			if( isDelete ){
    				deleteData(resultBbs);
    			}else if( isHided ){
    				deleteData(resultBbs);
    			}else if( isBlocked ){
    				blockUser(resultBbs);
    			}else{
    				resetData(index, resultBbs);
    			}
        	}
        	break;
        	
        // item changed
        case RequestCode.REQ_CODE_FEED_EDIT_FORM :
        	if (resultCode == Activity.RESULT_OK && data != null) {
        		final Bbs resultBbs = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");
        		final int index = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
        		
        		resetData(index, resultBbs);
        	}
        	break;
      }
    }
    
    /**
     * 
     * {Description : resetData for result.}
     * @param index
     * @param resultBbs
     */
    private void resetData(final int index, final Bbs resultBbs){
    	Log.d("SOME_LOG", "WallFeedListFragment/resetData");
    	LinkedList<Bbs> rstList = new LinkedList<Bbs>();
		// Copies every entry into a new list, putting resultBbs in place of the entry at index.
		// With [a, b, c] and index 1 the result is [a, resultBbs, c]; an index outside 0..size-1
		// leaves the contents unchanged.
		for (int i=0; i < mListItems.size(); i++) {
			Bbs obj = (Bbs)mListItems.get(i);
			
			if( i == index ){
				obj = resultBbs;
			}
			rstList.add(obj);
		}
		// mListItems now points to a new list, so the adapter has to receive it through setData
		// before the refresh.
		mListItems = rstList;
		
		mAdapter.setData(mListItems);
		mAdapter.notifyDataSetChanged();
    }
    
    /**
     * 
     * {Description : deleteData for result.}
     * @param resultBbs
     */
    private void deleteData(final Bbs resultBbs	) {
    	Log.d("SOME_LOG", "WallFeedListFragment/deleteData");
    	LinkedList<Bbs> rstList = new LinkedList<Bbs>();
		// Keeps only entries whose bbsSeq differs from the returned item's, so every entry with
		// that sequence goes; with sequences [5, 7, 9] and 7 returned, [5, 9] remains.
		for (int i=0; i < mListItems.size(); i++) {
			Bbs obj 		= (Bbs)mListItems.get(i);
			
			if( obj.getBbsSeq() != resultBbs.getBbsSeq() ){
				rstList.add(obj);
			}
		}
		
		mListItems = rstList;
		
		mAdapter.setData(mListItems);
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();

    }
    
    /**
     * 
     * {Description : blockUser for result.}
     * @param resultBbs
     */
    private void blockUser(final Bbs resultBbs	) {
    	Log.d("SOME_LOG", "WallFeedListFragment/blockUser");
    	LinkedList<Bbs> rstList = new LinkedList<Bbs>();
		// Drops every entry posted by the same member (regMbrSeq), not just the returned one; with
		// authors [3, 8, 3] and 3 blocked, only the entry by 8 remains.
		for (int i=0; i < mListItems.size(); i++) {
			Bbs obj 		= (Bbs)mListItems.get(i);
			
			if( obj.getRegMbrSeq() != resultBbs.getRegMbrSeq() ){
				rstList.add(obj);
			}
		}
		
		mListItems = rstList;
		
		mAdapter.setData(mListItems);
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();

    }

    /**
     * Posts the chosen vote image for a feed item as the member stored under PREF_MEMBER_SEQ, and
     * on a success reply marks that feed's vote flag in the local database.
     */
    private void voteImgClick(int imgSeq, String imgNm){
    	Log.d("SOME_LOG", "WallFeedListFragment/voteImgClick");
    	// The response listener reads this copy to know which feed to mark.
    	final int finalImgSeq = imgSeq;
    	JSONObject jsonObject = new JSONObject();
		// A failed put is printed, and the request is still sent with whichever fields were set.
		try {
			jsonObject.put("bbsSeq", imgSeq);
			jsonObject.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
			jsonObject.put("voteImgNm", imgNm);
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		final String requstUrl = "https://api.service.example/feed/some/vote";
		
		JsonObjectRequest req = new JsonObjectRequest(Method.POST, requstUrl, jsonObject, 
				new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject json) {
					Log.d("SOME_LOG", "WallFeedListFragment/voteImgClick/onResponse = " + json.toString());
					RESTResult result = Utils.getResponse(json);
					result.getResultObject();
					// success is compared as the string "true"; any other value leaves the local
					// vote flag untouched.
					if(result.getSuccess().equals("true")){
						// A Bbs carrying only the feed sequence is passed to updateVoteYn.
						Bbs bb = new Bbs();
						bb.setBbsSeq(finalImgSeq);
						AppController.dbHelper.updateVoteYn(bb);		// votedYn -> Y
					}
				}
			}, AppController.coreLogic.getErrorListener()) 
			{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError { 
				return AppController.coreLogic.createBasicAuthHeader();
			}  
		 };
		AppController.getInstance().addToRequestQueue(req);
    }
}
