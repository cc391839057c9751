/*
 * Shows a pull-to-refresh feed of posts for one fixed category, with buttons to add a post, start
 * a random chat or add a megaphone post. Once the activity is created it fetches page 1 of posts
 * and their vote results; stopping a scroll at the end loads the next page, and pulling down asks
 * for posts keyed by the first non-notice item's sequence number. Post and vote JSON arrays are
 * converted with Gson and saved through AppController.dbHelper, and posts are also kept in
 * mDataList, which mAdapter renders through the FeedAdmobAdapter built around it. Results from
 * child screens replace or remove items by building a fresh list and handing it to
 * mAdapter.setData. Every request carries the basic-auth header from AppController.coreLogic and
 * goes through the app's shared Volley queue.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedCategoryActivity;
import com.ralbetor.rdchat.activities.IFConversationActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddFormActivity;
import com.ralbetor.rdchat.adapters.FeedAdmobAdapter;
import com.ralbetor.rdchat.adapters.FeedCardsFragmentAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.models.Vote;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedSection4Fragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";
    /**
     * Created anew on each tap of the chat button; the dialog's start button reads its radio
     * groups from this field and dismisses it once a partner is returned.
     */
    CustomDialog chatDialog;
    /**
     * Recomputed on every scroll event and read when scrolling stops, so the next page is
     * requested only when the list comes to rest with its last row on screen.
     */
    boolean lastItemVisibleFlag = false;
    /**
     * Kept from onAttach and used as the context for the child-screen intents and for formatting
     * the refresh label.
     */
    private Activity mActivity; //getActivity()
    private PullToRefreshListView mPullRefreshListView;
    private FeedCardsFragmentAdapter mAdapter;             // 피드 어댑터
    private FeedAdmobAdapter mFeedAdmobAdapter;
    /**
     * Posts in display order, newest at the front; resetData, deleteData and blockUser replace
     * this reference with a new list, which is why each of them also passes it to
     * mAdapter.setData.
     */
    private LinkedList<Bbs> mDataList;
    /**
     * This is the page counter of scroll loading. It starts at 1 and is only ever increased.
     */
    private int pg = 1;
    /**
     * Fills the first slot of every feed and vote URL; no code here assigns it again.
     */
    private String category = "selfie";

    //create fragment
    public static FeedSection4Fragment newInstance(int sectionNumber) {
        Log.d("SOME_LOG", "FeedSection4Fragment/newInstance");
        FeedSection4Fragment fragment = new FeedSection4Fragment();
        Bundle args = new Bundle();
        args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("SOME_LOG", "FeedSection4Fragment/onAttach");
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSection4Fragment/onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.activity_feed_lists_pulltorefresh, container, false); // 뷰페이저 페이지에 해당 레이아웃 연결
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSection4Fragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // 1. 뷰 연결
        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.activity_feedlists_listview);
        // The three floating buttons open the post form, the random-chat dialog and the megaphone
        // form respectively.
        ImageButton ib_mg = (ImageButton) getView().findViewById(R.id.new_megaphone_button);      //메가폰 추가 버튼
        ImageButton ib_cha = (ImageButton) getView().findViewById(R.id.new_chat_button);      //즉석채팅 추가 버튼
        ImageButton ib_fe = (ImageButton) getView().findViewById(R.id.new_feed_button);      //피드 추가 버튼

        ib_fe.setOnClickListener(addFeedOnClickListener);
        ib_cha.setOnClickListener(addChatOnClickListener);
        ib_mg.setOnClickListener(addMegaphoneOnClickListener);

        // 2. 데이터 리스트 생성
        mDataList = new LinkedList<Bbs>();

        // 3. 어댑터 생성 및 연결
        mAdapter = new FeedCardsFragmentAdapter(this, mDataList);
        // The list view holds mFeedAdmobAdapter, not mAdapter, so redraws after paging go through
        // the wrapper.
        mFeedAdmobAdapter = new FeedAdmobAdapter(getActivity(), mAdapter);
        mPullRefreshListView.setAdapter(mFeedAdmobAdapter);

        // 4. 서버 통신
        getFeedList(pg);
        // Posts and their vote results for page 1 are requested together; the two responses can
        // arrive in either order, and only the post response changes the visible list.
        getFeedVoteList(pg);

        // 5. set Listener
        mPullRefreshListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onScrollStateChanged");
                        // 맨 아래에서 스크롤이 멈추면 다음 페이지 요청
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                            // pg is raised before both calls so the post and vote requests name
                            // the same page; with pg at 2, both ask for page 3.
                            getFeedList(++pg);
                            getFeedVoteList(pg);
                        }
                    }

                    // With 20 rows, 5 visible and the first visible at index 15, 15 + 5 >= 20 sets
                    // the flag; an empty list (total 0) never sets it, so an empty feed does not
                    // trigger paging.
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onScroll");
                        Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onScroll/firstVisibleItem : " + firstVisibleItem);
                        Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onScroll/visibleItemCount : " + visibleItemCount);
                        Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onScroll/totalItemCount   : " + totalItemCount);
                        // 유동적인 ListView 대응
                        lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
                        Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onScroll/lastItemVisibleFlag : " + lastItemVisibleFlag);

                    }
                });

        // 6. 새로운 데이터 추가 이벤트
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("SOME_LOG", "FeedSection4Fragment/mPullRefreshListView/onRefresh");
                // The label shows the current date and time in abbreviated form as the
                // last-updated text under the pull indicator.
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The posts newer than the top one are prepended; the page counter stays as it is.
                getFeedListNewest(pg);
                // Both calls key off getLastSeq() rather than the page argument; new votes go to
                // the same vote listener used for paging, which only stores them.
                getFeedVoteListNewest(pg);
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // The context menu is registered on the inner ListView, since that is the view that
        // produces long-press events for rows.
        registerForContextMenu(actualListView);
        ListView listView = actualListView;
        listView.setAdapter(mFeedAdmobAdapter);

    }

    @Override
    public void onStart() {
        Log.d("SOME_LOG", "FeedSection4Fragment/onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("SOME_LOG", "FeedSection4Fragment/onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d("SOME_LOG", "FeedSection4Fragment/onResume");
        super.onResume();
        // Redraws the rows every time the fragment resumes, so changes made while a child screen
        // was open show without a new request.
        mFeedAdmobAdapter.notifyDataSetChanged();
    }

    //다른 곳에서 해당 fragement를 reload하고자  요청했을 때 정보 최신화 지원...
    public void fragmentReload() {
        // Public hook for other screens: it only redraws from the current list and sends no
        // request.
        Log.d("SOME_LOG", "FeedSection4Fragment/fragmentReload");
        mFeedAdmobAdapter.notifyDataSetChanged();
        mPullRefreshListView.invalidate();
    }

    // 데이터 가져오는 함수 (1)
    private void getFeedList(final int pg2) {
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedList");

        // In the pattern, {1,number,#} prints the page without grouping separators, so page 1000
        // becomes 1000 rather than 1,000.
        String url = "https://api.feedchat.example/feed/some/{0}/lists/pg/{1,number,#}";
        String url_real = MessageFormat.format(url, category, pg2);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedList/url : " + url);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedList/category : " + category);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedList/pg2 : " + pg2);

        // On success the page is appended at the end of mDataList by successListener.
        JsonArrayRequest req = new JsonArrayRequest(url_real,
                successListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Step back so the next scroll to the end asks for this page again.
                        if (pg == pg2) {
                            pg--;
                        }
                        // After the page rollback, the shared errorListener shows any network
                        // toast and stops the refresh indicator.
                        errorListener.onErrorResponse(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                // Each request builds its headers at send time from AppController.coreLogic, so
                // credentials in effect then are used.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // 사진 투표 여부 결정 함수 (1)
    private void getFeedVoteList(int pg2) {
        // Vote results for a page are only written to the local store by successVoteListener; the
        // list is not redrawn from this response.
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedVoteList");

        String url = "https://api.feedchat.example/feed/some/{0}/vote/result/pg/{1,number,#}";
        String url_real = MessageFormat.format(url, category, pg2);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedVoteList/url : " + url);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedVoteList/category : " + category);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedVoteList/pg2 : " + pg2);
        Log.d("URL", url_real);

        JsonArrayRequest req = new JsonArrayRequest(url_real,
                successVoteListener, errorListener) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // 데이터 가져오는 함수 (2)
    private void getFeedListNewest(int page) {
        // Uses the sequence number of the first non-notice post as the key; results are prepended
        // by successListenerNewest, and the page argument does not affect the URL.
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedListNewest");

        String url = "https://api.feedchat.example/feed/some/{0}/lists/newest/lastseq/{1,number,#}";
        String url_real = MessageFormat.format(url, category, getLastSeq());
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedListNewest/url : " + url);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedListNewest/category : " + category);
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedListNewest/getLastSeq() : " + getLastSeq());

        JsonArrayRequest req = new JsonArrayRequest(url_real,
                successListenerNewest, errorListener) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {

                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // 사진 투표 여부 결정 함수 (2)
    private void getFeedVoteListNewest(int page) {
        Log.d("SOME_LOG", "FeedSection4Fragment/getFeedVoteListNewest");

        String url = "https://api.feedchat.example/feed/some/{0}/vote/result/newest/lastseq/{1,number,#}";
        // Takes the same getLastSeq() key as the post request, so both refer to the same point in
        // the list when issued back to back.
        String url_real = MessageFormat.format(url, category, getLastSeq());
        Log.d("URL", url_real);

        JsonArrayRequest req = new JsonArrayRequest(url_real,
                successVoteListener, errorListener) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private Bbs convertModel(JSONObject obj) {
        // A new Gson instance maps the JSON fields onto Bbs by name; the object is serialized to a
        // string first because Gson reads text, not org.json objects.
        return new Gson().fromJson(obj.toString(), Bbs.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "FeedSection4Fragment/onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.REQ_CODE_FEED_CATEGORY: //피드추가 후
                // After a new post is uploaded, only posts are fetched by the newest key; vote
                // results are not requested here.
                if (resultCode == Activity.RESULT_OK) {
                    // 업로드 후 다시 불러오기
                    getFeedListNewest(pg);
                }
                break;
            case RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW: //투표 후
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Missing extras fall back to 0 for the sequence and, below, for the
                        // position.
                        final int bbsSeq = data.getIntExtra("PARAM_FEED_SEQ", 0);
                        final String[] voteImgNm = data.getStringArrayExtra("PARAM_STYLE_VOTE_IMG");
                        final Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                        int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");

                        // Only the first image name in the returned array is sent as the vote.
                        voteImgClick(bbsSeq, voteImgNm[0]); //사진투표 결과 전송

                        // The item returned by the vote screen replaces the row at the given
                        // position.
                        resetData(position, feedItem); //리스트 아이템 업데이트
                    }
                }
                break;
            case RequestCode.REQ_CODE_FEED_VIEW:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                        int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                        boolean delFlag = data.getExtras().getBoolean("PARAM_FEED_DELETED");
                        boolean hideFlag = data.getExtras().getBoolean("PARAM_FEED_HIDED");
                        boolean blockFlag = data.getExtras().getBoolean("PARAM_FEED_BLOCKED");

                        // Deleted and hidden posts are both removed by matching sequence number.
                        if (delFlag) { //삭제 시 리스트 리로드
                            deleteData(feedItem);
                        } else if (hideFlag) { //숨기기 시 해당 게시물 제거
                            deleteData(feedItem);
                        } else if (blockFlag) { //지속적으로 보지 않기 시
                            // Blocking removes every post by that author, not only the one that
                            // was opened.
                            blockUser(feedItem);
                        } else {
                            resetData(position, feedItem); //리스트 아이템 업데이트
                        }
                    }
                }
                break;

        }

        // Checked in a separate switch, so the edit-form result is handled apart from the cases
        // above.
        switch (requestCode) {
            case RequestCode.REQ_CODE_FEED_EDIT_FORM: //피드상세 후
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final Bbs feedItem = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                        int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                        // Missing vote rows are created in the local store before the edited item
                        // replaces its row.
                        resetVoteData(feedItem); //local DB 업데이트
                        resetData(position, feedItem); //지난번 코멘트와 투표 표시
                    }
                }
            default:
                break;
        }
    }


    /**
     * Appends one page of posts: each element is parsed and saved locally, and the whole batch is
     * added after the loop.
     */
    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSection4Fragment/successListener/onResponse/response : " + response.toString());
            Log.v("HTTP", "body is " + response.toString());
            LinkedList<Bbs> items = new LinkedList<Bbs>();

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject obj = response.getJSONObject(i);
                    Bbs bbs = convertModel(obj);
                    items.add(bbs);
                    AppController.dbHelper.saveFeed(bbs);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());

                }
            }
            mDataList.addAll(items);
            mFeedAdmobAdapter.notifyDataSetChanged();
            // Stops the pull indicator here as well, since this listener also serves the first
            // load and paging.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Each vote result is saved with dbHelper.saveFeedVote; mDataList and the adapter are left
     * unchanged.
     */
    Response.Listener<JSONArray> successVoteListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {

            Log.d("SOME_LOG", "FeedSection4Fragment/successVoteListener/onResponse");

            LinkedList<Vote> items = new LinkedList<Vote>();

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject obj = response.getJSONObject(i);
                    Vote vote = new Gson().fromJson(obj.toString(), Vote.class);
                    items.add(vote);
                    AppController.dbHelper.saveFeedVote(vote);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Response.Listener<JSONArray> successListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSection4Fragment/successListenerNewest/onResponse/response : " + response.toString());

            Log.v("HTTP", "body is " + response.toString());
            LinkedList<Bbs> items = new LinkedList<Bbs>();

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject obj = response.getJSONObject(i);
                    Bbs bbs = convertModel(obj);
                    // Each item goes to the front in response order, so a response [a, b, c]
                    // leaves the list starting c, b, a, followed by the older posts.
                    mDataList.addFirst(bbs); //로컬용(역순 정렬)
                    AppController.dbHelper.saveFeed(bbs);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }

            mFeedAdmobAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    };

    Response.Listener<JSONArray> successVoteListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {

            Log.d("SOME_LOG", "FeedSection4Fragment/successVoteListenerNewest/onResponse");

            LinkedList<Vote> items = new LinkedList<Vote>();

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject obj = response.getJSONObject(i);
                    Vote vote = new Gson().fromJson(obj.toString(), Vote.class);
                    items.add(vote);
                    AppController.dbHelper.saveFeedVote(vote);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Only timeouts and lost connections show a toast; every other error type is just logged.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "FeedSection4Fragment/onErrorResponse : " + error.toString());

            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                AppController.coreViews.showToast(R.string.error_network_timeout);

            } else if (error instanceof AuthFailureError) {
                // not handled
            } else if (error instanceof ServerError) {
                // Indicates that the server responded with an error response
            } else if (error instanceof NetworkError) {
                // Indicates that there was network error while performing the request
            } else if (error instanceof ParseError) {
                // Indicates that the server response could not be parsed
            }
            // Runs for every error type so the pull indicator never stays spinning after a failed
            // request.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Posts the chosen image as the member's vote for a post, then marks the post as voted in the
     * local store when the server reports success.
     */
    private void voteImgClick(final int bbsSeq, final String voteImgNm) {
        Log.d("SOME_LOG", "FeedSection4Fragment/voteImgClick");

        final String url = "https://api.feedchat.example/feed/some/vote";

        JSONObject obj = new JSONObject();
        try {
            obj.put("bbsSeq", bbsSeq);
            // The member's sequence number is read from preferences under PREF_MEMBER_SEQ.
            obj.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            obj.put("voteImgNm", voteImgNm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jobj = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SOME_LOG", "FeedSection4Fragment/voteImgClick/onResponse = " + response.toString());

                        RESTResult restResult = Utils.getResponse(response);
                        restResult.getResultObject();

                        // Success is the string "true" in the result; any other value leaves the
                        // local store as it is.
                        if (restResult.getSuccess().equals("true")) { //등록 성공 → 로컬 DB 투표 여부 갱신
                            Bbs bbs = new Bbs();
                            // A Bbs carrying only the sequence number is enough for updateVoteYn
                            // to find the post.
                            bbs.setBbsSeq(bbsSeq);

                            AppController.dbHelper.updateVoteYn(bbs);

                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jobj);
    }

    /**
     * Returns the sequence number of the first post whose getNotiYn is not "Y"; with a list of
     * notice 90, then 57, 56 it returns 57, and it returns 0 for an empty list or one holding only
     * notices.
     */
    private int getLastSeq() {
        int bbsSeq = 0;
        if (mDataList.size() > 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (!"Y".equals(mDataList.get(i).getNotiYn())) {
                    bbsSeq = mDataList.get(i).getBbsSeq();
                    break;
                }
            }
            return bbsSeq;
        } else {
            return bbsSeq;
        }
    }

    // 해당 위치의 아이템 교체
    private void resetData(int position, Bbs feedItem) {
        // Copies the list, swapping in feedItem at position; with 5 items and position 2, the
        // result has 5 items with the third replaced, and an out-of-range position yields an
        // unchanged copy.
        Log.d("SOME_LOG", "FeedSection4Fragment/resetData");
        LinkedList<Bbs> nList = new LinkedList<Bbs>();
        int i = 0;
        while (i < mDataList.size()) {
            Bbs strData = mDataList.get(i);
            if (i == position) {
                strData = feedItem;
            }
            nList.add(strData);
            i++;
        }
        mDataList = nList;
        // The adapter is handed the new list because mDataList now points to a different object
        // from the one it was built with.
        mAdapter.setData(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    private void deleteData(Bbs feedItem) {
        // Keeps every post whose sequence number differs from feedItem's, so duplicates of the
        // same post are all removed.
        Log.d("SOME_LOG", "FeedSection4Fragment/deleteData");
        LinkedList<Bbs> nList = new LinkedList<Bbs>();
        int i = 0;
        while (i < mDataList.size()) {
            Bbs bbs = mDataList.get(i);
            if (bbs.getBbsSeq() != feedItem.getBbsSeq()) {
                nList.add(bbs);
            }
            i++;
        }
        mDataList = nList;
        mAdapter.setData(mDataList);
        mAdapter.notifyDataSetChanged();
        // Invalidating after the change tells the list to rebuild its rows from the new data.
        mAdapter.notifyDataSetInvalidated();
    }

    private void blockUser(Bbs feedItem) {
        // Keeps only posts whose author sequence differs from feedItem's author, dropping all of
        // that member's posts at once.
        Log.d("SOME_LOG", "FeedSection4Fragment/blockUser");
        LinkedList<Bbs> nList = new LinkedList<Bbs>();
        int i = 0;
        while (i < mDataList.size()) {
            Bbs bbs = mDataList.get(i);
            if (bbs.getRegMbrSeq() != feedItem.getRegMbrSeq()) {
                nList.add(bbs);
            }
            i++;
        }
        mDataList = nList;
        mAdapter.setData(mDataList);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    private void resetVoteData(Bbs feedItem) {
        Log.d("SOME_LOG", "FeedSection4Fragment/resetVoteData");
        // Splits the comma-separated image names; for "a.jpg,b.jpg" each name is looked up, and
        // any without a local vote row gets one saved with a count of 0.
        if (feedItem.getImg() != null) {
            final String[] img = feedItem.getImg().split(",");
            for (int i = 0; i < img.length; i++) {
                Vote vote = new Vote();
                vote.setBbsSeq(feedItem.getBbsSeq());
                vote.setVoteImgNm(img[i]);
                Vote loadedVote = AppController.dbHelper.loadVoteData(vote);
                if (loadedVote == null) {
                    vote.setVoteCnt(0);
                    AppController.dbHelper.saveFeedVote(vote);
                }
            }
        }
    }

    View.OnClickListener addFeedOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSection4Fragment/addFeedOnClickListener/onClick");
            // The category screen is started for a result so a successful upload triggers the
            // newest fetch in onActivityResult.
            Intent intent = new Intent(mActivity, FeedCategoryActivity.class);
            startActivityForResult(intent, RequestCode.REQ_CODE_FEED_CATEGORY);
        }
    };

    View.OnClickListener addChatOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSection4Fragment/addChatOnClickListener/onClick");
            // The dialog content view comes from coreViews; its radio groups are read when the
            // start button is pressed.
            View v2 = AppController.coreViews.getDialogChatRandom();
            chatDialog = new CustomDialog(getActivity(), getString(R.string.random_inform), v2,
                    buttonChatRequestOnClickListener(), getString(R.string.dialog_button_chat_start));
            chatDialog.setCanceledOnTouchOutside(true);
            chatDialog.show();
        }
    };

    View.OnClickListener addMegaphoneOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSection4Fragment/addMegaphoneOnClickListener/onClick");
            Intent intent = new Intent(mActivity, MegaphoneAddFormActivity.class);
            // Started for a result, but onActivityResult has no branch for this request code, so
            // returning from the form changes nothing here.
            startActivityForResult(intent, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);
        }
    };

    /**
     * Builds the start-button listener: it turns the three radio selections into one-letter codes
     * and requests a random chat partner.
     */
    private View.OnClickListener buttonChatRequestOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("SOME_LOG", "buttonChatRequestOnClickListener/blockUser/onClick");

                String gender = "";
                String age = "";
                String location = "";

                RadioGroup rg_gender = (RadioGroup) chatDialog.findViewById(R.id.rg_gender);
                RadioGroup rg_age = (RadioGroup) chatDialog.findViewById(R.id.rg_age);
                RadioGroup rg_location = (RadioGroup) chatDialog.findViewById(R.id.rg_location);

                // A group with no checked button leaves its code empty, producing an empty path
                // segment in the request URL.
                switch (rg_gender.getCheckedRadioButtonId()) {
                    case R.id.rd_gender1:
                        gender = "M";
                        break;
                    case R.id.rd_gender2:
                        gender = "B";
                        break;
                    case R.id.rd_gender3:
                        gender = "F";
                        break;
                }

                switch (rg_age.getCheckedRadioButtonId()) {
                    case R.id.rd_age1:
                        age = "S";
                        break;
                    case R.id.rd_age2:
                        age = "A";
                        break;
                }

                switch (rg_location.getCheckedRadioButtonId()) {
                    case R.id.rb_location1:
                        location = "N";
                        break;
                    case R.id.rb_location2:
                        location = "A";
                        break;
                }
                // 4. 서버 통신
                String url = "https://api.feedchat.example/member/random/mbrSeq/" + AppController.globals.getMember().getMbrSeq()
                        + "/gender/" + gender
                        + "/age/" + age
                        + "/location/" + location;

                // An empty JSON object is passed as the body, and all the filters travel in the
                // URL path.
                JSONObject obj = new JSONObject();
                JsonObjectRequest jobj = new JsonObjectRequest(Request.Method.GET, url, obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("SOME_LOG", "FeedSection4Fragment/voteImgClick/onResponse = " + response.toString());

                                // The partner is stored globally before the attachment check, so
                                // it is set even if the fragment has left its activity.
                                Member member = new Gson().fromJson(response.toString(), Member.class);
                                AppController.globals.setOtherMember(member);
                                if (getActivity() == null) {
                                    return;
                                }
                                // The dialog is closed before the move to the chat screen, which
                                // reads the partner from the globals.
                                chatDialog.dismiss();
                                IFConversationActivity.moveToChat(getActivity());
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SOME_LOG", "FeedSection4Fragment/onErrorResponse : " + error.toString());
                        // The failure toast asks the user to change the filters, and it is shown
                        // only while the fragment is still attached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.toast_random_change_condition, Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };
                // Allows 30 seconds with no retries, so a slow match attempt is tried once and
                // never sent twice.
                jobj.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                AppController.getInstance().addToRequestQueue(jobj);
            }
        };
    }


}
