/*
 * Shows a pull-to-refresh list of feed posts fetched as JSON pages from a remote API. It also has
 * buttons that open screens for writing a post or a megaphone, and a dialog that requests a random
 * chat partner. onActivityCreated wires the views and loads page 1. Settling at the bottom appends
 * the next page through successListener, and pulling down asks for items newer than the head item
 * through successListenerNewest, which prepends them. Results from the view and edit screens
 * rebuild mDataList and pass it to mAdapter, which the list's ad adapter is built around, while
 * pg, mDataList and chatDialog are shared by these callbacks.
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
import com.ralbetor.rdchat.util.CustomDialog;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedSection1Fragment extends Fragment {

    /**
     * Assigned each time the chat button is clicked; the dialog's request listener reads its radio
     * groups and dismisses it, so it must be shown before that listener can run.
     */
    CustomDialog chatDialog;
    /**
     * Written on every scroll callback and read when scrolling stops; true only when the list is
     * not empty and its last row is on screen.
     */
    boolean lastItemVisibleFlag = false;

    // Widget Variables
    private PullToRefreshListView mPullRefreshListView;

    // Data Variables
    private LinkedList<Bbs> mDataList;

    /**
     * Holds the Bbs items; mFeedAdmobAdapter is built around it and is the adapter actually set on
     * the list, so notifying mFeedAdmobAdapter redraws the visible rows.
     */
    private FeedCardsFragmentAdapter mAdapter;
    private FeedAdmobAdapter mFeedAdmobAdapter;

    // LifeCycle Object
    private Activity mActivity;

    /**
     * One-based number of the last page requested: 1 for the first load, raised by the scroll
     * listener and lowered again when the request for that same page fails.
     */
    private int pg = 1;

    private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";

    /**
     * The number is stored under SUB_ARG_SECTION_NUMBER in the argument Bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static FeedSection1Fragment newInstance(int bestsSectionNumber) {
        Log.d("SOME_LOG", "FeedSection1Fragment/newInstance");
        FeedSection1Fragment fragment = new FeedSection1Fragment();
        Bundle args = new Bundle();
        args.putInt(SUB_ARG_SECTION_NUMBER, bestsSectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("SOME_LOG", "FeedSection1Fragment/onAttach");
        super.onAttach(activity);

        // Kept for building intents and formatting the refresh label; set here, before
        // onActivityCreated and the listeners use it.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSection1Fragment/onCreateView");
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.activity_feed_lists_pulltorefresh,
                container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSection1Fragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView returned the inflated layout, which
        // holds the list and the three buttons looked up below.
        mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.activity_feedlists_listview);

        ImageButton megaphoneButton = (ImageButton)getView().findViewById(R.id.new_megaphone_button);
        ImageButton chatButton = (ImageButton)getView().findViewById(R.id.new_chat_button);
        ImageButton newFeedButton = (ImageButton)getView().findViewById(R.id.new_feed_button);

        newFeedButton.setOnClickListener(addFeedOnClickListener);
        chatButton.setOnClickListener(addChatOnClickListener);
        megaphoneButton.setOnClickListener(addMegaphoneOnClickListener);

        // The list must exist before the adapters are built, since mAdapter is handed this same
        // instance.
        mDataList = new LinkedList<Bbs>();

        mAdapter = new FeedCardsFragmentAdapter(this, mDataList);
        mFeedAdmobAdapter = new FeedAdmobAdapter(this.getActivity(), mAdapter);
        mPullRefreshListView.setAdapter(mFeedAdmobAdapter);

        // The first page loads once each time the view is created, and its items are appended to
        // the still empty list.
        getFeedList(pg);

        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page request is sent each time scrolling settles to idle while the last row is
                // visible.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    // pg is raised before the request is sent, so a later scroll asks for the page
                    // after this one, or for this page again if its request fails.
                    pg++;
                    getFeedList(pg);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows with first visible 15 and 5 visible gives 15 + 5 >= 20, so the
                // flag is true; an empty list gives false, so settling on it does not ask for page
                // 2.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label shows the date and time of this pull in abbreviated form and is set
                // before the request starts.
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                getFeedListNewest();
            }
        });

        // The adapter is set again on the inner ListView that PullToRefreshListView wraps, and
        // long-press context menus are registered on that inner view.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mFeedAdmobAdapter);
    }

    @Override
    public void onStart() {
        Log.d("SOME_LOG", "FeedSection1Fragment/onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("SOME_LOG", "FeedSection1Fragment/onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d("SOME_LOG", "FeedSection1Fragment/onResume");
        super.onResume();
        // Rows are redrawn from the current list contents every time the fragment returns to the
        // foreground.
        mFeedAdmobAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the list without fetching anything; it can be called from outside the fragment.
     */
    public void fragmentReload() {
        Log.d("SOME_LOG", "FeedSection1Fragment/fragmentReload");
        mFeedAdmobAdapter.notifyDataSetChanged();
        mPullRefreshListView.invalidate();
    }

    View.OnClickListener addFeedOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "FeedSection1Fragment/addFeedOnClickListener/onClick");
            Intent intent = new Intent(mActivity, FeedCategoryActivity.class);
            // This request code sends the result to the REQ_CODE_FEED_CATEGORY case in
            // onActivityResult, which fetches newer items on RESULT_OK.
            startActivityForResult(intent, RequestCode.REQ_CODE_FEED_CATEGORY);
        }
    };

    View.OnClickListener addMegaphoneOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "FeedSection1Fragment/addMegaphoneOnClickListener/onClick");
            Intent intent = new Intent(mActivity, MegaphoneAddFormActivity.class);
            // onActivityResult has no case for this request code, so its result falls through to
            // default and changes nothing.
            startActivityForResult(intent, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);
        }
    };

    View.OnClickListener addChatOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "FeedSection1Fragment/addChatOnClickListener/onClick");
            View dialogView = AppController.coreViews.getDialogChatRandom();

            // A new request listener is built for each dialog, and chatDialog is assigned before
            // show so that listener can find the radio groups in it.
            chatDialog = new CustomDialog(getActivity(), getString(R.string.random_inform), dialogView, buttonChatRequestOnClickListener(), getString(R.string.dialog_button_chat_start));
            chatDialog.setCanceledOnTouchOutside(true);
            chatDialog.show();
        }
    };

    /**
     * The {1,number,#} pattern formats the page with no grouping separator, so page 1000 becomes
     * "1000" rather than "1,000".
     */
    private void getFeedList(int pg) {
        Log.d("SOME_LOG", "FeedSection1Fragment/getFeedList");
        String path = MessageFormat.format("https://api.service.example/feed/some/{0}/lists/pg/{1,number,#}", "bests",
                Integer.valueOf(pg));
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(path, successListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The parameter pg hides the field; the decrement only happens if no later page
                // was requested meanwhile. Example: field 3 and the request for 3 fails, so the
                // field drops to 2 and the next settle asks for 3 again; if the field had already
                // reached 4, it stays.
                if (FeedSection1Fragment.this.pg == pg) {
                    FeedSection1Fragment.this.pg--;
                }
                errorListener.onErrorResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Elements that are not JSON objects are skipped, with the JSONException message printed; the
     * rest are appended at the tail in response order. An empty array appends nothing but still
     * ends the refresh indicator.
     */
    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSection1Fragment/successListener/response : " + response.toString());
            Log.v("HTTP", "body is " + response.toString());

            List<Bbs> feedList = new LinkedList<Bbs>();

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    Bbs model = convertModel(jsonObject);
                    feedList.add(model);
                    // Each parsed item is saved through dbHelper before the batch is appended to
                    // the list.
                    AppController.dbHelper.saveFeed(model);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }
            mDataList.addAll(feedList);
            // 뿌려주기
            mFeedAdmobAdapter.notifyDataSetChanged();

            // Page loads and pull refreshes end here alike, so the pull indicator is cleared after
            // either.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Each element is added to the head one by one, which reverses the batch: response [a, b, c]
     * gives c, b, a followed by the old items, and getLastSeq then reads c.
     */
    Response.Listener<JSONArray> successListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSection1Fragment/successListenerNewest/response : " + response.toString());
            Log.v("HTTP", "body is " + response.toString());

            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    Bbs model = convertModel(jsonObject);
                    mDataList.addFirst(model);
                    AppController.dbHelper.saveFeed(model);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }

            mFeedAdmobAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Only a timeout or a lost connection shows a toast; the other error types are only logged.
     * The refresh indicator is cleared in every case.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "FeedSection1Fragment/onErrorResponse : " + error.toString());
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                AppController.coreViews.showToast(R.string.error_network_timeout);
            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ServerError) {
            } else if (error instanceof NetworkError) {
            } else if (error instanceof ParseError) {
            }

            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * With an empty list, or a head item whose best sequence is 0 or less, no request is sent and
     * the refresh ends at once; otherwise the head item's sequence becomes the path's lower bound.
     */
    private void getFeedListNewest() {
        Log.d("SOME_LOG", "FeedSection1Fragment/getFeedListNewest");
        if(getLastSeq() > 0){
            String path = MessageFormat.format("https://api.service.example/feed/some/{0}/lists/newest/lastseq/{1,number,#}",
                    "bests", Integer.valueOf(getLastSeq()));
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(path, successListenerNewest, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };
            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * The object is turned back into a string and Gson maps its fields onto Bbs by name; a new
     * Gson is made on each call.
     */
    private final Bbs convertModel(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Bbs.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "FeedSection1Fragment/onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results from the three listed request codes change the list; any other
        // code or result code leaves it as it is.
        switch (requestCode) {
            //글 추가
            case RequestCode.REQ_CODE_FEED_CATEGORY:
                if (resultCode == Activity.RESULT_OK) {
                    getFeedListNewest();
                }
                break;

            //마이 디테일에서 업데이트된 경우(삭제, 숨기기, 차단, 수정)
            case RequestCode.REQ_CODE_FEED_VIEW:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The extras carry the updated item, its list position and three flags.
                    // Deleted wins over hidden, hidden over blocked, and with no flag set the item
                    // at that position is replaced.
                    Bbs model = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                    boolean isDeleted = data.getExtras().getBoolean("PARAM_FEED_DELETED");
                    boolean isHided = data.getExtras().getBoolean("PARAM_FEED_HIDED");
                    boolean isBlocked = data.getExtras().getBoolean("PARAM_FEED_BLOCKED");

                    if (isDeleted) {
                        // Deleted and hidden items are handled the same way, by removing every
                        // item with the model's bbs sequence.
                        deleteData(model);
                    } else if (isHided) {
                        deleteData(model);
                    } else if (isBlocked) {
                        // Blocking removes every post by the model's author, not only the item
                        // that was opened.
                        blockUser(model);
                    } else {
                        resetData(position, model);
                    }
                }
                break;

            case RequestCode.REQ_CODE_FEED_EDIT_FORM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bbs model = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    // An edited item replaces the one at its reported position, with no other
                    // checks.
                    resetData(data.getExtras().getInt("PARAM_FEED_ITEM_POSITION"), model);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Returns the head item's best sequence, or 0 when the list is empty, which getFeedListNewest
     * treats as having nothing to compare against.
     */
    private int getLastSeq() {
        if (mDataList.size() > 0) {
            return mDataList.get(0).getBestSeq();
        } else {
            return 0;
        }
    }

    /**
     * Reset Data whole,
     *
     * @param model
     */
    private void resetData(int position, Bbs model) {
        Log.d("SOME_LOG", "FeedSection1Fragment/resetData");
        // Builds a copy with the item at position swapped for the model; a position outside the
        // list leaves the copy unchanged. Example: position 2 of 5 gives items 0, 1, model, 3, 4.
        LinkedList<Bbs> reSortList = new LinkedList<Bbs>();
        for (int index = 0; index < mDataList.size(); index++) {
            Bbs item = mDataList.get(index);
            if (index == position) {
                item = model;
            }
            reSortList.add(item);
        }
        // The field now points at the new list and mAdapter gets the same instance, so later
        // appends and prepends go to the list the adapter shows.
        this.mDataList = reSortList;
        mAdapter.setData(this.mDataList);
        mAdapter.notifyDataSetChanged();
    }

    private void deleteData(Bbs model) {
        Log.d("SOME_LOG", "FeedSection1Fragment/deleteData");
        LinkedList<Bbs> reSortList = new LinkedList<Bbs>();
        for (int index = 0; index < mDataList.size(); index++) {
            Bbs item = mDataList.get(index);

            // Keeps every item whose bbs sequence differs from the model's, so duplicates of that
            // sequence are all removed.
            if (item.getBbsSeq() != model.getBbsSeq()) {
                reSortList.add(item);
            }
        }

        this.mDataList = reSortList;
        mAdapter.setData(this.mDataList);
        mAdapter.notifyDataSetChanged();
        // After notifying the change, the adapter is also marked invalidated, telling observers
        // that its old data is no longer valid.
        mAdapter.notifyDataSetInvalidated();
    }

    private void blockUser(Bbs model) {
        Log.d("SOME_LOG", "FeedSection1Fragment/blockUser");
        LinkedList<Bbs> reSortList = new LinkedList<Bbs>();
        for (int index = 0; index < mDataList.size(); index++) {
            Bbs item = mDataList.get(index);

            // Keeps only items whose registering member differs from the model's, so all of that
            // member's posts vanish at once.
            if (item.getRegMbrSeq() != model.getRegMbrSeq()) {
                reSortList.add(item);
            }
        }

        this.mDataList = reSortList;
        mAdapter.setData(this.mDataList);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Each radio group's checked button maps to a one-letter code; if no listed button is checked,
     * the code stays empty and its path segment is blank.
     */
    private View.OnClickListener buttonChatRequestOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SOME_LOG", "FeedSection1Fragment/buttonChatRequestOnClickListener/onClick");
                RadioGroup randomGenderRadioGroup = (RadioGroup) chatDialog.findViewById(R.id.rg_gender);
                RadioGroup randomAgeRadioGroup = (RadioGroup) chatDialog.findViewById(R.id.rg_age);
                RadioGroup randomLocationRadioGroup = (RadioGroup) chatDialog.findViewById(R.id.rg_location);

                String randomGenderCode = "";
                String randomAgeCode = "";
                String randomLocationCode = "";

                switch (randomGenderRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rd_gender1: {
                        randomGenderCode = "M";
                        break;
                    }
                    case R.id.rd_gender2: {
                        randomGenderCode = "B";
                        break;
                    }
                    case R.id.rd_gender3: {
                        randomGenderCode = "F";
                        break;
                    }
                }

                switch (randomAgeRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rd_age1: {
                        randomAgeCode = "S";
                        break;
                    }
                    case R.id.rd_age2: {
                        randomAgeCode = "A";
                        break;
                    }
                }

                switch (randomLocationRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_location1: {
                        randomLocationCode = "N";
                        break;
                    }
                    case R.id.rb_location2: {
                        randomLocationCode = "A";
                        break;
                    }
                }

                // The path combines the signed-in member's sequence with the three codes taken
                // from the dialog.
                String path = "https://api.service.example/member/random/" + "mbrSeq/" + AppController.globals.getMember().getMbrSeq() + "/gender/" + randomGenderCode + "/age/" + randomAgeCode + "/location/" + randomLocationCode;

                JSONObject jsonObject = new JSONObject();
                // A GET request is sent with an empty JSON object as its body argument.
                JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, path, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("SOME_LOG", "onResponse = " + response.toString());

                                // The matched member is stored globally before the activity check,
                                // so it is kept even if the fragment has been detached.
                                AppController.globals.setOtherMember(new Gson().fromJson(response.toString(), Member.class));

                                // The response may arrive after the fragment is detached, when
                                // getActivity() returns null; then the dialog is left as it is and
                                // no chat screen opens.
                                if (getActivity() == null) {
                                    return;
                                }
                                chatDialog.dismiss();
                                IFConversationActivity.moveToChat(getActivity());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("SOME_LOG", "FeedSection1Fragment/onErrorResponse : " + error.toString());
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.toast_random_change_condition, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };

                // A 30000 ms timeout with 0 retries means the match request is sent once and waits
                // up to thirty seconds before the error listener runs.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adding request to volley request queue
                AppController.getInstance().addToRequestQueue(jsonArrayRequest);
            }
        };
    }
}
