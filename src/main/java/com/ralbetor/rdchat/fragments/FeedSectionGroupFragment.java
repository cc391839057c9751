/*
 * Shows one category's feed as a paged, pull-to-refresh list of Bbs items, fetched as JSON arrays
 * over Volley with a basic-auth header on every request. onActivityCreated creates the LinkedList
 * shared with the adapter, requests page 1 and wires the listeners: stopping a scroll at the
 * bottom appends the next page, and a pull prepends items newer than the head item's sequence.
 * Results from the write, edit and view activities started here change the list by building a new
 * LinkedList and passing it to the adapter. Every request is issued only after onActivityCreated
 * has set mDataList and the list view, which the response listeners then use.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedCategoryActivity;
import com.ralbetor.rdchat.adapters.FeedCardsGroupAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedSectionGroupFragment extends Fragment {
    private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";

    private PullToRefreshListView mPullRefreshListView;
    private FeedCardsGroupAdapter mFeedCardsGroupAdapter;
    /**
     * Backing list for the adapter. Paging appends to it and refresh prepends to it, but
     * resetData, deleteData and blockUser replace the reference, so the adapter must be given the
     * new list through setData each time.
     */
    private LinkedList<Bbs> mDataList;
    /**
     * Written by onScroll and read by onScrollStateChanged, so a new page is requested only when
     * scrolling stops with the last row on screen.
     */
    boolean lastItemVisibleFlag = false;
    /**
     * Number of the last page requested. It starts at 1 and is raised before each next-page
     * request. A pull-to-refresh does not reset it.
     */
    private int pg = 1; //페이지초기화용
    /**
     * Path segment used in both the paging URL and the newest-items URL.
     */
    private String category = "news";

    /**
     * Factory that stores the section number in the fragment arguments, which Android keeps when
     * it recreates the fragment.
     */
    public static FeedSectionGroupFragment newInstance(int sectionNumber) {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/newInstance");
        FeedSectionGroupFragment fragment = new FeedSectionGroupFragment();
        Bundle args = new Bundle();
        args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/onCreateView");
        View rootView = inflater.inflate(R.layout.activity_feed_lists_pulltorefresh, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView returned the inflated root.
        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.activity_feedlists_listview);

        // Write Button
        ImageButton btnWrite = (ImageButton) getView().findViewById(R.id.btn_feed_write);
        btnWrite.setOnClickListener(feedAddImageButtonOnClickListener);

        //adapter
        mDataList = new LinkedList<Bbs>();
        // The adapter gets the same list instance, so appends and prepends appear after
        // notifyDataSetChanged without calling setData.
        mFeedCardsGroupAdapter = new FeedCardsGroupAdapter(this, mDataList);
        mPullRefreshListView.setAdapter(mFeedCardsGroupAdapter);
        // Page 1 is requested once the adapter is attached. Its response is appended to the list,
        // which is still empty at this point.
        getFeedList(pg); //get list paging

        //OnScrollListener
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //스크롤이 완료된 이후
                if(i == SCROLL_STATE_IDLE) {
                    //리스트의 마지막 item visible
                    if( lastItemVisibleFlag ) {
                        // Example: page 1 is shown, the user scrolls to the last row and stops, pg
                        // becomes 2, and page 2 is requested and appended. Every further stop at
                        // the bottom raises pg again.
                        ++pg;
                        getFeedList(pg);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //리스트 최하단 여부 체크
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        //on Refresh
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Current date and time, abbreviated, shown as the "last updated" text of the pull
                // header.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                getFeedListNewest();
            }
        });

        // getRefreshableView returns the inner ListView. The context menu is registered on that
        // inner view, and it is given the same adapter.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mFeedCardsGroupAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/onResume");
        super.onResume();
        // Redraws rows on return, so changes made to the shared list while the fragment was paused
        // are shown.
        mFeedCardsGroupAdapter.notifyDataSetChanged();
    }

    private void getFeedList(int pg) {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/getFeedList");
        // The {1,number,#} pattern formats pg without grouping separators, so page 1234 is sent as
        // "1234" and not "1,234".
        String requestUrl = MessageFormat.format("https://api.chatservice.example/feed/some/{0}/lists/pg/{1,number,#}", category, pg);

        JsonArrayRequest jsObjRequest = new JsonArrayRequest(requestUrl, successListener, errorListener) {
            // Each request builds its headers from coreLogic, so the basic-auth header is attached
            // when Volley sends it.
            public Map<String, String> getHeaders() throws AuthFailureError {
                // set basic auth
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSectionGroupFragment/successListener/onResponse");
            Log.v("HTTP", "body is " + response.toString());

            // Elements that throw JSONException are logged and skipped. The rest are appended
            // after the existing items in server order.
            List<Bbs> pArray = new LinkedList<Bbs>();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jObject = response.getJSONObject(i);
                    Bbs pList = convertModel(jObject);
                    pArray.add(pList);
                } catch (JSONException ex) {
                    System.out.println(ex.getMessage());
                }
            }
            mDataList.addAll(pArray);
            mFeedCardsGroupAdapter.notifyDataSetChanged();
            // Called after every page load as well, so a pull indicator that is still showing is
            // stopped.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    Response.Listener<JSONArray> successListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSectionGroupFragment/successListenerNewest/onResponse");
            Log.v("HTTP", "body is " + response.toString());

            // Each element is inserted at the head in turn. Example: a response [A, B, C] ends up
            // as C, B, A ahead of the older items, so the last element becomes the head used by
            // getLastSeq.
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jObject = response.getJSONObject(i);
                    Bbs pList = convertModel(jObject);
                    mDataList.addFirst(pList);
                } catch (JSONException ex) {
                    System.out.println(ex.getMessage());
                }
            }
            mFeedCardsGroupAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Failures are only logged. The list is left unchanged, and a pull's indicator is stopped.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "FeedSectionGroupFragment/onErrorResponse : " + error.toString());
            mPullRefreshListView.onRefreshComplete();
        }
    };

    private void getFeedListNewest() {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/getFeedListNewest");
        // With an empty list getLastSeq returns 0, so no request is sent and the pull ends at once.
        if(getLastSeq() > 0) {
            // The head item's bbsSeq is the bound sent to the server. getLastSeq is read again
            // here and gives the same value, because nothing changes the list in between on this
            // thread.
            String requestUrl = MessageFormat.format("https://api.chatservice.example/feed/some/{0}/lists/newest/lastseq/{1,number,#}", category, getLastSeq());

            JsonArrayRequest jsObjRequest = new JsonArrayRequest(requestUrl, successListenerNewest, errorListener) {
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // set basic auth
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    private int getLastSeq() {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/getLastSeq");
        // Returns the first item's bbsSeq, or 0 when the list is empty. getFeedListNewest treats 0
        // or less as "nothing to compare against".
        return (mDataList.size() > 0) ? mDataList.get(0).getBbsSeq() : 0;
    }

    private final Bbs convertModel(JSONObject jObject) {
        // Gson maps JSON keys onto Bbs fields by name. A new Gson instance is built on each call.
        Gson gson = new Gson();
        return gson.fromJson(jObject.toString(), Bbs.class);
    }

    //ImageButton - feedAddImageButtonOnClickListener
    View.OnClickListener feedAddImageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSectionGroupFragment/feedAddImageButtonOnClickListener/onClick");
            Intent i = new Intent(FeedSectionGroupFragment.this.getActivity(), FeedCategoryActivity.class);
            // The request code sends the write screen's result back to onActivityResult, which
            // refreshes on RESULT_OK.
            startActivityForResult(i, RequestCode.REQ_CODE_FEED_CATEGORY);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled. Other codes, and any result other than RESULT_OK, leave
        // the list as it is.
        if(requestCode == RequestCode.REQ_CODE_FEED_CATEGORY) {
            // Add Feed 정상적으로 완료
            if(resultCode == Activity.RESULT_OK) {
                // refresh current list
                getFeedListNewest();
            }
        }
        else if(requestCode == RequestCode.REQ_CODE_FEED_EDIT_FORM) {
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The edited item replaces the row at the returned position. getExtras() is
                    // read without a null check, so the result intent must carry extras.
                    Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    resetData(data.getExtras().getInt("PARAM_FEED_ITEM_POSITION"), feedItem);
                }
            }
        }
        else if(requestCode == RequestCode.REQ_CODE_FEED_VIEW) {
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                    // Bundle.getBoolean returns false for a missing key, so a result without these
                    // flags counts as a plain update.
                    boolean isDeleted = data.getExtras().getBoolean("PARAM_FEED_DELETED");
                    boolean isHided = data.getExtras().getBoolean("PARAM_FEED_HIDED");
                    boolean isBlocked = data.getExtras().getBoolean("PARAM_FEED_BLOCKED");
                    // deleteed
                    if(isDeleted)
                        deleteData(feedItem);
                    // hide
                    else if(isHided)
                        deleteData(feedItem);
                    // block
                    else if(isBlocked)
                        blockUser(feedItem);
                    // Latest updated
                    else
                        resetData(position, feedItem);
                }
            }
        }
    }

    /**
     * Copies the list and swaps in feedItem at position. Example: position 2 in a five-item list
     * replaces the third item. A position outside 0..size-1 yields an unchanged copy. Each get(i)
     * on a LinkedList walks the list from an end.
     */
    private void resetData(int position, Bbs feedItem) {
        Log.d("SOME_LOG", "FeedSectionGroupFragment/resetData");
        LinkedList<Bbs> listData = new LinkedList<Bbs>();
        Bbs tmp;
        for (int i = 0; i < mDataList.size(); i++) {
            tmp = mDataList.get(i);
            if (i == position)
                tmp = feedItem;
            listData.add(tmp);
        }

        // The new list is handed to the adapter, since the adapter still holds the old instance
        // after this reference changes.
        mDataList = listData;
        mFeedCardsGroupAdapter.setData(mDataList);
        mFeedCardsGroupAdapter.notifyDataSetChanged();
    }

    //삭제
    private void deleteData(Bbs feedItem){
        Log.d("SOME_LOG", "FeedSectionGroupFragment/deleteData");
        LinkedList<Bbs> listData = new LinkedList<Bbs>();
        Bbs tmp;
        for (int i = 0; i < mDataList.size(); i++) {
            tmp = mDataList.get(i);
            if (tmp.getBbsSeq() == feedItem.getBbsSeq())
                continue;
            listData.add(tmp);
        }

        mDataList = listData;
        mFeedCardsGroupAdapter.setData(mDataList);
        mFeedCardsGroupAdapter.notifyDataSetChanged();
        mFeedCardsGroupAdapter.notifyDataSetInvalidated();
    }

    // block user feed object
    private void blockUser(Bbs feedItem){
        Log.d("SOME_LOG", "FeedSectionGroupFragment/blockUser");
        LinkedList<Bbs> listData = new LinkedList<Bbs>();
        Bbs tmp;
        for (int i = 0; i < mDataList.size(); i++) {
            tmp = mDataList.get(i);
            if (tmp.getRegMbrSeq() != feedItem.getRegMbrSeq()) {
                listData.add(tmp);
            }
        }

        mDataList = listData;
        mFeedCardsGroupAdapter.setData(mDataList);
        mFeedCardsGroupAdapter.notifyDataSetChanged();
        mFeedCardsGroupAdapter.notifyDataSetInvalidated();
    }
}
