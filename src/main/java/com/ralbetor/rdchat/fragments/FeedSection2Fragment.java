/*
 * Shows a scrolling feed of posts for one category, loaded page by page from a REST endpoint into
 * a linked list that a card adapter renders through an ad-wrapping adapter. Scrolling to the
 * bottom asks for the next page and appends it, while pull-to-refresh asks for posts newer than
 * the top regular item and prepends them. Results from the edit, detail and new-post screens come
 * back through onActivityResult and replace, remove or reload items. A chat button opens a dialog
 * whose radio choices form a random-partner request that, on success, opens a conversation.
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedSection2Fragment extends Fragment {
    /**
     * newInstance stores the section number under this key; this class never reads it back.
     */
    private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";
    private PullToRefreshListView mPullRefreshListView;
    private Activity mActivity;
    /**
     * Backs mAdapter; resetData, deleteData and blockUser replace it with a new list, so each of
     * them must hand the new list to mAdapter.setData or the adapter keeps drawing the old one.
     */
    private LinkedList<Bbs> mDataList;
    private FeedCardsFragmentAdapter mAdapter;
    private FeedAdmobAdapter mFeedAdmobAdapter;
    /**
     * Written by onScroll on every scroll event and read by onScrollStateChanged to decide whether
     * to load another page.
     */
    boolean lastItemVisibleFlag = false;
    /**
     * Next page to ask for; starts at 1, is raised before each scroll-triggered request and
     * lowered again when that request fails.
     */
    private int pg = 1;
    /**
     * Substituted as the first path segment of both feed URLs.
     */
    private String category = "selfie";
    /**
     * Kept as a field because the start button's listener reads the radio groups from this dialog
     * and dismisses it on success.
     */
    CustomDialog chatDialog;

    public static FeedSection2Fragment newInstance(int sectionNumber) {
        Log.d("SOME_LOG", "FeedSection2Fragment/newInstance");
        FeedSection2Fragment fragment = new FeedSection2Fragment();
        Bundle args = new Bundle();
        args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity is kept as the Context for the click intents and for formatting the refresh
     * label.
     */
    public void onAttach(Activity activity) {
        Log.d("SOME_LOG", "FeedSection2Fragment/onAttach");
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when creating the view
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSection2Fragment/onCreateView");
        return inflater.inflate(
                R.layout.activity_feed_lists_pulltorefresh,
                container, false);
    }

    /**
     * Called after onCreateView at the end of creating the view
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedSection2Fragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // These lookups go through getView, so they depend on the layout inflated in onCreateView.
        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
                R.id.activity_feedlists_listview);

        ImageButton newMegaPhone = (ImageButton) getView().findViewById(R.id.new_megaphone_button);
        ImageButton newChat = (ImageButton) getView().findViewById(R.id.new_chat_button);
        ImageButton newFeed = (ImageButton) getView().findViewById(R.id.new_feed_button);
        newFeed.setOnClickListener(addFeedOnClickListener);
        newChat.setOnClickListener(addChatOnClickListener);
        newMegaPhone.setOnClickListener(addMegaphoneOnClickListener);

        // The list, card adapter and ad adapter form a chain: items live in mDataList,
        // FeedCardsFragmentAdapter renders them, and FeedAdmobAdapter wraps that adapter for the
        // list view.
        mDataList = new LinkedList<>();

        mAdapter = new FeedCardsFragmentAdapter(this, mDataList);

        mFeedAdmobAdapter = new FeedAdmobAdapter(getActivity(), mAdapter);
        mPullRefreshListView.setAdapter(mFeedAdmobAdapter);
        // Requests page 1 right away, before any scroll.
        getFeedList(pg);

        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list has been scrolled to the bottom
                if (scrollState == 0 && lastItemVisibleFlag) {
                    // The prefix increment raises pg before the call, so with pg at 1 this
                    // requests page 2 and leaves pg at 2.
                    getFeedList(++pg);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first 10 plus 5 visible reaches a
                // total of 15; an empty list (total 0) never counts, so it never triggers paging.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The label shows the current date and time in abbreviated form as the
                        // list's last-updated text.
                        String label = DateUtils.formatDateTime(
                                mActivity,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);

                        // Do work to refresh the list here.
                        getFeedListNewest();
                    }
                });

        // The inner ListView gets the same wrapping adapter and is registered so a long press can
        // open a context menu.
        final ListView listView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(mFeedAdmobAdapter);
    }

    public void onStart() {
        Log.d("SOME_LOG", "FeedSection2Fragment/onStart");
        super.onStart();
    }

    public void onStop() {
        Log.d("SOME_LOG", "FeedSection2Fragment/onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d("SOME_LOG", "FeedSection2Fragment/onResume");
        super.onResume();
        // Redraws rows on return so item changes made while the fragment was hidden show up.
        mFeedAdmobAdapter.notifyDataSetChanged();
    }

    View.OnClickListener addFeedOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSection2Fragment/addFeedOnClickListener/onClick");
            // A RESULT_OK from this screen makes onActivityResult fetch the newest posts.
            Intent intent = new Intent(mActivity, FeedCategoryActivity.class);
            startActivityForResult(intent, RequestCode.REQ_CODE_FEED_CATEGORY);
        }
    };

    View.OnClickListener addMegaphoneOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSection2Fragment/addMegaphoneOnClickListener/onClick");
            // onActivityResult has no case for this request code, so returning from this screen
            // leaves the list unchanged.
            Intent intent = new Intent(mActivity, MegaphoneAddFormActivity.class);
            startActivityForResult(intent, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);
        }
    };

    View.OnClickListener addChatOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SOME_LOG", "FeedSection2Fragment/addChatOnClickListener/onClick");

            // The dialog's body comes from AppController, and its start button runs the listener
            // built by buttonChatRequestOnClickListener.
            View contentDialog = AppController.coreViews.getDialogChatRandom();
            chatDialog = new CustomDialog(getActivity(), getString(R.string.random_inform),
                    contentDialog, buttonChatRequestOnClickListener(), getString(R.string.dialog_button_chat_start));

            chatDialog.setCanceledOnTouchOutside(true);
            chatDialog.show();
        }
    };

    private void getFeedList(int page) {
        Log.d("SOME_LOG", "FeedSection2Fragment/getFeedList");
        String url = "https://api.service.example/feed/some" + "/{0}/lists/pg/{1,number,#}";
        // The pattern {1,number,#} prints the page with no grouping separator, so category
        // "selfie" and page 1200 give a path ending "/selfie/lists/pg/1200" rather than "1,200".
        url = MessageFormat.format(url, category, page);

        // The page value is captured; if page 3 fails while pg is still 3, pg drops to 2 and the
        // next bottom scroll asks for 3 again, but if pg has already moved on it is left alone.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, successListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Step the counter back so the next scroll asks for the same page again.
                if (pg == page) {
                    pg--;
                }
                errorListener.onErrorResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every feed request sends the basic-auth header built by coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Asks only for posts newer than the sequence from getLastSeq, so the server returns just the
     * gap above the current top item.
     */
    private void getFeedListNewest() {
        Log.d("SOME_LOG", "FeedSection2Fragment/getFeedListNewest");
        // With no usable sequence (0), no request is sent and the refresh indicator is ended
        // here.
        if (getLastSeq() > 0) {
            String url = "https://api.service.example/feed/some" + "/{0}/lists/newest/lastseq/{1,number,#}";
            // The same number pattern keeps a sequence such as 51234 free of grouping separators
            // in the path.
            url = MessageFormat.format(url, category, getLastSeq());

            JsonArrayRequest jsonArrayRequestNewest = new JsonArrayRequest(url, successListenerNewest, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequestNewest);
        } else {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Converts by serializing the JSON object to text and letting Gson map its fields onto Bbs; a
     * new Gson is created per item.
     */
    private final Bbs convertModel(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Bbs.class);
    }

    /**
     * Appends one page to the end of the list; an item that fails to read is skipped while the
     * rest of the page is kept, and each parsed item is also saved through dbHelper.
     */
    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSection2Fragment/successListener/response : " + response.toString());
            Log.v("HTTP", "body is " + response.toString());
            Bbs bbs;
            LinkedList<Bbs> bbsList = new LinkedList<>();
            for (int i = 0; i < response.length(); i++) {
                try {
                    bbs = convertModel(response.getJSONObject(i));
                    bbsList.add(bbs);
                    AppController.dbHelper.saveFeed(bbs);
                } catch (JSONException ex) {
                    System.out.println(ex.getMessage());
                }
            }
            mDataList.addAll(bbsList);
            // Notifies the outer ad adapter so it can recount its rows around the new items.
            mFeedAdmobAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Calling addFirst for each item in order reverses the response, so [A, B, C] makes the list
     * start C, B, A followed by the older items.
     */
    Response.Listener<JSONArray> successListenerNewest = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.d("SOME_LOG", "FeedSection2Fragment/successListenerNewest/response : " + response.toString());
            Log.v("HTTP", "body is " + response.toString());
            Bbs bbs;

            for (int i = 0; i < response.length(); i++) {
                try {
                    bbs = convertModel(response.getJSONObject(i));
                    mDataList.addFirst(bbs);
                    AppController.dbHelper.saveFeed(bbs);
                } catch (JSONException ex) {
                    System.out.println(ex.getMessage());
                }
            }
            mFeedAdmobAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Shared failure handler for both feed requests; only a timeout or lost connection shows a
     * toast, the other error types fall through silently, and every branch ends the refresh
     * indicator.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "FeedSection2Fragment/errorListener/response : " + error.toString());
            VolleyLog.d("onErrorResponse", error.toString());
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "FeedSection2Fragment/onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // An edited feed item came back
            case RequestCode.REQ_CODE_FEED_EDIT_FORM:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both cases expect the item under PARAM_FEED_ITEM and its list index under
                    // PARAM_FEED_ITEM_POSITION in the extras.
                    Bbs bbs = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    resetData(data.getExtras().getInt("PARAM_FEED_ITEM_POSITION"), bbs);
                }
                break;


            // Returned from the feed detail screen
            case RequestCode.REQ_CODE_FEED_VIEW:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bbs bbsDetail = (Bbs) data.getExtras().get("PARAM_FEED_ITEM");
                    int DATA_ITEM_POSITION = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
                    boolean hasDeleted = data.getExtras().getBoolean("PARAM_FEED_DELETED");
                    boolean hasHided = data.getExtras().getBoolean("PARAM_FEED_HIDED");
                    boolean hasBlocked = data.getExtras().getBoolean("PARAM_FEED_BLOCKED");
                    // Deleted and hidden posts both drop only that post by sequence, a blocked
                    // author drops every post by that member, and anything else replaces the post
                    // at its position.
                    if (hasDeleted) {
                        deleteData(bbsDetail);
                    } else if (hasHided) {
                        deleteData(bbsDetail);
                    } else if (hasBlocked) {
                        blockUser(bbsDetail);
                    } else {
                        resetData(DATA_ITEM_POSITION, bbsDetail);
                    }

                }
                break;

            /*
             * Executed when a new post is created
             */
            case RequestCode.REQ_CODE_FEED_CATEGORY:
                if (resultCode == Activity.RESULT_OK) {
                    // A new post was created, so fetch what is newer than the current top item
                    // instead of reloading the pages.
                    getFeedListNewest();
                }
                break;
        }
    }

    /**
     * Skips items whose notiYn is "Y" and returns the sequence of the first other item, e.g.
     * [flagged 900, 512, 511] gives 512; an empty or all-flagged list gives 0, which
     * getFeedListNewest treats as nothing to ask for.
     */
    private int getLastSeq() {
        int lastSeq = 0;
        if (mDataList.size() > 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                if ("Y".equals(mDataList.get(i)
                        .getNotiYn())) {
                    continue;
                } else {
                    lastSeq = mDataList.get(i).getBbsSeq();
                    break;
                }
            }
        }
        return lastSeq;
    }

    /**
     * Rebuilds the list with the given item at dataItemPosition; a position outside the list
     * copies every item unchanged.
     */
    private void resetData(int dataItemPosition, Bbs bbs) {
        LinkedList<Bbs> bbsList = new LinkedList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            Bbs tempBbs = mDataList.get(i);
            if (i == dataItemPosition) {
                tempBbs = bbs;
            }
            bbsList.add(tempBbs);
        }
        mDataList = bbsList;
        // Only the inner card adapter is told about the new list and notified, not the ad wrapper.
        mAdapter.setData(mDataList);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps every item whose sequence differs, so all copies with the deleted post's sequence are
     * removed.
     */
    private void deleteData(Bbs bbsDetail) {
        LinkedList<Bbs> bbsList = new LinkedList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            Bbs tempBbs = mDataList.get(i);
            if (tempBbs.getBbsSeq() != bbsDetail.getBbsSeq()) {
                bbsList.add(tempBbs);
            }
        }
        mDataList = bbsList;
        mAdapter.setData(mDataList);

        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Keeps only posts whose registering member differs from the blocked post's author, removing
     * that member's whole history from the list.
     */
    private void blockUser(Bbs bbsDetail) {
        LinkedList<Bbs> bbsList = new LinkedList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            Bbs tempBbs = mDataList.get(i);
            if (tempBbs.getRegMbrSeq() != bbsDetail.getRegMbrSeq()) {
                bbsList.add(tempBbs);
            }
        }
        mDataList = bbsList;
        mAdapter.setData(mDataList);

        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Requests a random chat partner matching the conditions chosen in the dialog
     */
    private View.OnClickListener buttonChatRequestOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SOME_LOG", "FeedSection2Fragment/buttonChatRequestOnClickListener/onClick");
                // A group with no matching checked button leaves its value empty, giving an empty
                // path segment such as "/gender//age/".
                String gender = "";
                String age = "";
                String location = "";
                RadioGroup rgGender = (RadioGroup) chatDialog.findViewById(R.id.rg_gender);
                RadioGroup rgAge = (RadioGroup) chatDialog.findViewById(R.id.rg_age);
                RadioGroup rgLoaction = (RadioGroup) chatDialog.findViewById(R.id.rg_location);

                switch (rgGender.getCheckedRadioButtonId()) {
                    // 랜덤채팅 조건: 성별
                    case R.id.rd_gender1:
                        gender = "M";
                        break;
                    case R.id.rd_gender2:
                        gender = "B";
                        break;
                    case R.id.rd_gender3:
                        gender = "F";
                        break;
                    default:
                        break;
                }

                switch (rgAge.getCheckedRadioButtonId()) {
                    // 랜덤채팅 조건: 연령대
                    case R.id.rd_age1:
                        age = "S";
                        break;
                    case R.id.rd_age2:
                        age = "A";
                        break;
                    default:
                        break;
                }

                switch (rgLoaction.getCheckedRadioButtonId()) {
                    // 랜덤채팅 조건: 지역
                    case R.id.rb_location1:
                        location = "N";
                        break;
                    case R.id.rb_location2:
                        location = "A";
                        break;
                    default:
                        break;
                }

                // The condition codes are sent as path segments after the current member's
                // sequence; the request body stays empty.
                String url = "https://api.service.example/member/random"
                        + "/mbrSeq/" + AppController.globals.getMember().getMbrSeq()
                        + "/gender/" + gender
                        + "/age/" + age
                        + "/location/" + location;

                JSONObject params = new JSONObject();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("SOME_LOG", "onResponse = " + response.toString());
                                // The matched partner is stored globally before the attachment
                                // check, so IFConversationActivity can read it when it opens.
                                AppController.globals.setOtherMember((new Gson()).fromJson(response.toString(), Member.class));
                                // Stops here if the fragment is no longer attached to an activity,
                                // since dismissing the dialog and starting the chat both need one.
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
                                Log.d("SOME_LOG", "onErrorResponse = " + error.toString());
                                // The toast needs an attached activity, so a detached fragment
                                // only logs the failure.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(),
                                            R.string.toast_random_change_condition,
                                            Toast.LENGTH_LONG).show();
                                }
                                VolleyLog.d("SOME_LOG", error.toString());
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };
                int socketTimeout = 30000;
                // A 30-second timeout with zero retries means the match request is sent once and
                // then fails, without being repeated on the server.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonObjectRequest.setRetryPolicy(policy);

                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            }
        };
    }
}
