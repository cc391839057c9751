/*
 * Shows the posts for one hashtag as a card list, with ad slots interleaved by an ad adapter that
 * wraps the card adapter. It pages forward when the list is scrolled to its end, pulls posts newer
 * than the first regular post on pull-to-refresh, and patches the list from results returned by
 * the post, edit and vote screens. Posts and vote results are fetched as paired Volley requests,
 * and both are written to the local database. The page counter pg, the list mDataList and the
 * loading dialog are shared by the request callbacks, which all run back on the main thread.
 * onNewIntent must run before any fetch, since it sets the tag, dialog, list and adapters the
 * callbacks use.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.FeedAdmobAdapter;
import com.ralbetor.rdchat.adapters.FeedCardsAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.models.Vote;
import com.ralbetor.rdchat.util.Utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedHashtagsActivity extends AppCompatActivity {

    /**
     * Card adapter over mDataList; the list view itself is given mFeedAdmobAdapter, which wraps
     * this one.
     */
    private FeedCardsAdapter mAdapter;
    /**
     * Posts in display order: pages are appended at the tail and newer posts are pushed at the
     * head, so the head holds the newest.
     */
    private LinkedList<Bbs> mDataList;
    private Dialog mLoadingDialog;

    /**
     * Written by onScroll and read by onScrollStateChanged, so a page is requested only when
     * scrolling comes to rest at the end.
     */
    boolean lastItemVisibleFlag;
    /**
     * Kept so the anonymous refresh listener can pass the activity as a Context, because this
     * inside the listener is the listener.
     */
    private Activity mActivity;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Hashtag from the PARAM_HASHTAG extra; it goes into the title and every request URL.
     */
    String tag;

    TextView tvTitle;

    private FeedAdmobAdapter mFeedAdmobAdapter;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Log.d("SOME_LOG", "FeedHashtagsActivity/onCreate");
        // Entry slide, matched by the same pair on the title back button and on onBackPressed.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
        setContentView(R.layout.activity_feed_lists_pulltorefresh);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View v  = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(v);
        // The custom title view is attached to the support Toolbar; zero content insets let it
        // fill the full width instead of starting after the default left inset.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0,0);
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, p);

        mActivity = this;

        // Routes the launch intent through the same setup as later intents, so first launch and
        // re-delivery share one code path.
        this.onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With no extras, tag keeps whatever value it had before.
        Bundle bundle = intent.getExtras();
        if(bundle != null)
        {
            this.tag = bundle.getString("PARAM_HASHTAG");
        }

        // A new dialog is built on every intent; the request error listeners are handed this same
        // instance so they can dismiss it.
        mLoadingDialog = AppController.coreViews.getProgressDialog(this);

        final LinearLayout ivTitleBack = (LinearLayout) this.findViewById(R.id.custom_title_back);
        this.tvTitle = (TextView) this.findViewById(R.id.tv_custom_title_left);
        ivTitleBack.setOnClickListener(this.ivTitleBackOnClickListener);

        this.tvTitle.setText("#" + this.tag);

        // Each intent starts paging again from page 1.
        this.pg = 1;

        findViewById(R.id.button_section).setVisibility(View.GONE);

        this.mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.activity_feedlists_listview);
        // A fresh list and fresh adapters per intent, so the posts of an earlier hashtag never mix
        // with the new one.
        this.mDataList = new LinkedList<>();
        mAdapter = new FeedCardsAdapter(this, this.mDataList);
        mFeedAdmobAdapter = new FeedAdmobAdapter(this, mAdapter);
        mPullRefreshListView.setAdapter(mFeedAdmobAdapter);

        // The inner ListView gets the same wrapper adapter and is registered for the long-press
        // context menu.
        ListView listView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(mFeedAdmobAdapter);

        this.mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The page is bumped before the requests are built, so getData and getVoteData
                // both ask for the new page; getData's error listener steps pg back if that page
                // fails.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (lastItemVisibleFlag))
                {
                    getData(++pg);
                    getVoteData(pg);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Example: 10 rows, first visible 6, 4 visible gives 6 + 4 >= 10, so the flag is
                // set; totalItemCount > 0 keeps an empty list from counting as scrolled to its
                // end.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Date and time with abbreviated month and weekday names, shown under the pull
                // indicator as the last refresh time.
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                getDataNewest();
                getVoteDataNewest();
            }
        });

        // The dialog stays up until the first page arrives; successListener and the shared error
        // listener close it.
        this.onLoadingShow();

        // The first page is requested one second later, through initRunnable on mHandler.
        mHandler.postDelayed(this.initRunnable, 1000);
    }

    /**
     * The handler for post delayed
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            int what = message.what;
            super.handleMessage(message);
        }
    };

    /**
     * Reads pg when it runs, which onNewIntent has reset to 1 by then.
     */
    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            getData(pg);
            getVoteData(pg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, since other screens may have changed posts or votes held by this
        // list.
        this.mFeedAdmobAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows from the current list and invalidates the pull-to-refresh view; no data is
     * fetched.
     */
    public void fragmentReload()
    {
        this.mFeedAdmobAdapter.notifyDataSetChanged();
        this.mPullRefreshListView.invalidate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /****************************************************************************************
     * listeners
     ****************************************************************************************/
    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Finishing first and then setting the transition makes that slide pair apply to this
            // exit.
            finish();

            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
        }
    };

    /****************************************************************************************
     * methods
     ****************************************************************************************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }

    private void onLoadingShow()
    {
        this.mLoadingDialog.show();
    }

    private void onLoadingHide()
    {
        this.mLoadingDialog.dismiss();
    }

    /**
     * Current page number; only the scroll handler and the gallery-vote result advance it, and
     * getData's error listener may step it back by one.
     */
    private int pg = 1;

    /**
     * Requests one page of posts; successListener parses it, appends it to the list and closes
     * both the dialog and the refresh indicator.
     */
    public void getData(int page)
    {
        // The pattern {1,number,#} prints the page with no grouping separators, so page 1234
        // becomes 1234 rather than 1,234; the tag is inserted as is.
        String url = MessageFormat.format("https://api.feedservice.example/feed/some/tag/{0}/lists/pg/{1,number,#}", this.tag, page);

        URL u = null;
        String url2 = null;
        try {
            // Going through URL and URI lets toASCIIString percent-escape any non-ASCII characters
            // in the tag as UTF-8, so the request line stays ASCII.
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            url2 = u.toURI().toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        JsonArrayRequest req = new JsonArrayRequest(url2, successListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Step back so the next scroll to the end asks for this page again.
                if (pg == page) {
                    pg--;
                }
                AppController.coreLogic.getErrorListener(mLoadingDialog).onErrorResponse(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this activity sends the same basic auth header built by the
                // shared core logic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the vote results for the same page and only stores them in the database; its
     * failures go straight to the shared error listener and leave pg unchanged.
     */
    private void getVoteData(int page)
    {
        String url = MessageFormat.format("https://api.feedservice.example/feed/some/tag/{0}/vote/result/pg/{1,number,#}", this.tag, page);

        URL u = null;
        String url2 = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            url2 = u.toURI().toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        JsonArrayRequest req = new JsonArrayRequest(url2, successVoteListener, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Asks for posts newer than the first regular post in the list; successListenerNewest pushes
     * them to the head.
     */
    private void getDataNewest()
    {
        int lastSeq = getLastSeq();
        if(lastSeq > 0)
        {
            // Unlike the paging URLs, the tag is percent-encoded here before the URL is built, and
            // toASCIIString keeps those escapes as they are.
            String url = MessageFormat.format("https://api.feedservice.example/feed/some/tag/{0}/lists/newest/lastseq/{1,number,#}", Uri.encode(this.tag), lastSeq);

            URL u = null;
            String url2 = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                url2 = u.toURI().toASCIIString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            JsonArrayRequest req = new JsonArrayRequest(url2, successListenerNewest, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed pull stops its indicator too.
                    mPullRefreshListView.onRefreshComplete();
                    AppController.coreLogic.getErrorListener(mLoadingDialog).onErrorResponse(error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }

            };

            AppController.getInstance().addToRequestQueue(req);
        }
        else
        {
            // With no regular post to anchor on (empty list or only notices) no request is sent,
            // and the pull indicator is stopped at once so it does not keep spinning.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Vote counterpart of getDataNewest on the same anchor; it has no else branch because
     * getDataNewest already ends the pull.
     */
    private void getVoteDataNewest()
    {
        int lastSeq = this.getLastSeq();
        if(lastSeq > 0)
        {
            String url = MessageFormat.format("https://api.feedservice.example/feed/some/tag/{0}/vote/result/newest/lastseq/{1,number,#}", this.tag, lastSeq);

            URL u = null;
            String url2 = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                url2 = u.toURI().toASCIIString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            JsonArrayRequest req = new JsonArrayRequest(url2, successVoteListenerNewest, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            AppController.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * A JSON element that cannot be read as an object is skipped; the other elements are still
     * parsed, saved and appended.
     */
    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray _body)
        {
            Log.v("HTTP", "body is " + _body.toString());

            List<Bbs> dbList = new LinkedList<Bbs>();
            for (int i=0; i<_body.length(); i++)
            {
                try {
                    JSONObject json = _body.getJSONObject(i);
                    Bbs temp = convertModel(json);
                    dbList.add(temp);
                    // Each parsed post is saved locally as it is read, before the list is updated.
                    AppController.dbHelper.saveFeed(temp);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }

            // Appended at the tail in response order, then the wrapper adapter is told so ad
            // positions are worked out again.
            mDataList.addAll(dbList);
            mFeedAdmobAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            onLoadingHide();
        }
    };

    /**
     * Vote results change only the database; nothing on screen is refreshed here.
     */
    Response.Listener<JSONArray> successVoteListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray _body)
        {
            Log.v("HTTP", "body is " + _body.toString());

            List<Vote> dbList = new LinkedList<Vote>();
            for (int i=0; i<_body.length(); i++)
            {
                try {
                    JSONObject json = _body.getJSONObject(i);
                    Vote temp = new Gson().fromJson(json.toString(), Vote.class);
                    dbList.add(temp);
                    AppController.dbHelper.saveFeedVote(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the pull-to-refresh reply and also clears the loading dialog.
     */
    Response.Listener<JSONArray> successListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray _body)
        {
            Log.v("HTTP", "body is " + _body.toString());

            for (int i=0; i<_body.length(); i++)
            {
                try {
                    JSONObject json = _body.getJSONObject(i);
                    Bbs temp = convertModel(json);
                    // Each element is pushed onto the head in turn, so a reply of A, B, C makes
                    // the list begin C, B, A.
                    mDataList.addFirst(temp);
                    AppController.dbHelper.saveFeed(temp);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }

            mFeedAdmobAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            onLoadingHide();
        }
    };

    Response.Listener<JSONArray> successVoteListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray _body)
        {
            Log.v("HTTP", "body is " + _body.toString());

            for (int i=0; i<_body.length(); i++)
            {
                try {
                    JSONObject json = _body.getJSONObject(i);
                    Vote temp = new Gson().fromJson(json.toString(), Vote.class);
                    AppController.dbHelper.saveFeedVote(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Converts by turning the JSON object back into text and parsing that text into a Bbs with
     * Gson.
     */
    private final Bbs convertModel(JSONObject json)
    {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), Bbs.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Patches the list from what the child screen returns; a request code not listed here is
        // ignored.
        switch(requestCode)
        {
            // A category result just pulls newer posts; the pull indicator it may end is not
            // showing here.
            case RequestCode.REQ_CODE_FEED_CATEGORY:
                if(resultCode == RESULT_OK) {
                    this.getDataNewest();
                }
                break;
            case RequestCode.REQ_CODE_FEED_VIEW:
                if(resultCode == RESULT_OK && data != null)
                {
                    // The returned item and its row position are taken from the result extras.
                    Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    int feedPosition = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");

                    boolean isDeleted = data.getExtras().getBoolean("PARAM_FEED_DELETED");
                    boolean isHided = data.getExtras().getBoolean("PARAM_FEED_HIDED");
                    boolean isBlocked = data.getExtras().getBoolean("PARAM_FEED_BLOCKED");

                    // Checked in order: deleted, then hidden, then blocked. Deleted and hidden
                    // both drop the post by its bbsSeq, blocked drops every post by that author,
                    // and any other result replaces the row at feedPosition.
                    if(isDeleted) {
                        this.deleteData(feedItem);
                    } else if(isHided) {
                        this.deleteData(feedItem);
                    } else if(isBlocked) {
                        this.blockUser(feedItem);
                    } else {
                        this.resetData(feedPosition, feedItem);
                    }

                }
                break;
            case RequestCode.REQ_CODE_FEED_EDIT_FORM:
                if(resultCode == RESULT_OK && data != null)
                {
                    Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    int feedPosition = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                    this.resetData(feedPosition, feedItem);
                }
                break;
            case RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW:
                if(resultCode == RESULT_OK && data != null)
                {
                    // Missing PARAM_FEED_SEQ reads as 0. Only the first entry of the vote array is
                    // sent; then the row is replaced and the next page is loaded, advancing pg
                    // just as the scroll handler does.
                    int feedSeq = data.getIntExtra("PARAM_FEED_SEQ", 0);
                    String[] voteYn = data.getStringArrayExtra("PARAM_STYLE_VOTE_IMG");
                    Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    int feedPosition = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                    this.voteImgClick(feedSeq, voteYn[0]);
                    this.resetData(feedPosition, feedItem);
                    this.getData(++pg);
                    this.getVoteData(pg);
                }
                break;
        }
    }

    /**********************************************************************************************
     * vote click
     **********************************************************************************************/
    private void voteImgClick(final int feedSeq, String voteYn)
    {
        // Builds the JSON body of the vote: post seq, member seq read from preferences, and the
        // chosen image value.
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("bbsSeq", feedSeq);
            parameters.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            parameters.put("voteImgNm", voteYn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.feedservice.example/feed/some/vote", parameters,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SOME_LOG", "onResponse = " + response.toString());
                        RESTResult rs = Utils.getResponse(response);
                        rs.getResultObject();
                        // The success flag is compared as the string "true"; only then is the post
                        // marked as voted in the local database, using a Bbs that carries nothing
                        // but its bbsSeq.
                        if(rs.getSuccess().equals("true"))
                        {
                            Bbs question = new Bbs();
                            question.setBbsSeq(feedSeq);
                            AppController.dbHelper.updateVoteYn(question);
                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Scans from the head and returns getSeq of the first post whose notiYn is not "Y"; a null
     * notiYn counts as a regular post. Example: notice (seq 90), post 88, post 85 gives 88.
     * Returns 0 when there is no such post.
     */
    private int getLastSeq()
    {
        int lastSeq = 0;

        if(this.mDataList.size() > 0) {

            for(int i=0;i < this.mDataList.size();i++) {
                if(!"Y".equals(this.mDataList.get(i).getNotiYn())) {
                    lastSeq = mDataList.get(i).getSeq();
                    break;
                }
            }
        }

        return lastSeq;
    }

    /*************************************************************************************************
     * Data
     *************************************************************************************************/
    private void resetData(int feedPosition, Bbs feedItem)
    {
        // Copies the list and swaps in feedItem at feedPosition; a position outside the list
        // changes nothing. The copy becomes mDataList and is handed to the card adapter.
        LinkedList<Bbs> tempList = new LinkedList<Bbs>();
        for(int i=0; i<this.mDataList.size(); i++) {
            Bbs bbs = this.mDataList.get(i);
            if(i == feedPosition) {
                bbs = feedItem;
            }
            tempList.add(bbs);
        }
        this.mDataList = tempList;
        this.mAdapter.setData(this.mDataList);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Drops every post whose bbsSeq matches the item, then hands the new list to the card adapter
     * and notifies it with both changed and invalidated.
     */
    private void deleteData(Bbs feedItem)
    {
        LinkedList<Bbs> tempList = new LinkedList<Bbs>();
        for(int i=0; i<this.mDataList.size(); i++) {
            Bbs bbs = this.mDataList.get(i);
            if(bbs.getBbsSeq() != feedItem.getBbsSeq()) {
                tempList.add(bbs);
            }
        }
        this.mDataList = tempList;
        this.mAdapter.setData(this.mDataList);
        this.mAdapter.notifyDataSetChanged();
        this.mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Drops every post by the same author (matching regMbrSeq), not only the post that was opened.
     */
    private void blockUser(Bbs feedItem)
    {
        LinkedList<Bbs> tempList = new LinkedList<Bbs>();
        for(int i=0; i<this.mDataList.size(); i++) {
            Bbs bbs = this.mDataList.get(i);
            if(bbs.getRegMbrSeq() != feedItem.getRegMbrSeq()) {
                tempList.add(bbs);
            }
        }
        this.mDataList = tempList;
        this.mAdapter.setData(this.mDataList);
        this.mAdapter.notifyDataSetChanged();
        this.mAdapter.notifyDataSetInvalidated();
    }

}
