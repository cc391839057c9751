/*
 * Shows notifications as a list inside a tab and reports the list's scrolling to a shared
 * scroll-tab holder. Once the activity exists, it sends an authenticated GET for the notification
 * list, replaces the list contents and refreshes the adapter. For each entry whose view flag is
 * "N", it sends a PUT to the view endpoint, changes a tab icon and stores a preference flag.
 * Tapping a row marks the item read locally, sends a PUT to the read endpoint that whitens the row
 * on success, and opens the feed screen when the row carries a nonzero board sequence. A
 * placeholder header sits at position 0, so list positions are offset from adapter positions by
 * the header count.
 */
package com.ralbetor.rdchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.adapters.WallNotificationAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Notification;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallNotificationFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    boolean lastItemVisibleFlag = false; 
    int page = 1;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SEQ = "seq";
    /**
     * Tab index, passed with every scroll event so the holder can tell which tab scrolled.
     */
    private int mPosition;
    private int mSeq;

    private ListView mListView;
    /**
     * Backing list shared by reference with the adapter; getNotificationList clears and refills it
     * in place, so notifyDataSetChanged is enough and the adapter is never rebuilt.
     */
    private LinkedList<Notification> mListItems;
    private WallNotificationAdapter mAdapter;


    /**
     * Keeps position and seq in the arguments bundle so they survive fragment re-creation.
     */
    public static Fragment newInstance(int position, int seq) {
        WallNotificationFragment f = new WallNotificationFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SEQ, seq);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "WallNotificationFragment/onCreate");

        // getArguments is null unless the fragment came from newInstance, so building it any other
        // way fails here.
        mPosition = getArguments().getInt(ARG_POSITION);
        mSeq = getArguments().getInt(ARG_SEQ);
        mListItems = new LinkedList<Notification>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_listview, null);
        Log.d("SOME_LOG", "WallNotificationFragment/onCreateView");

        mListView = (ListView)v.findViewById(R.id.listView);
        mListView.setBackgroundColor(getResources().getColor(R.color.feed_background));
        // The placeholder reserves room under the shared header and becomes list position 0,
        // shifting every data row down by one.
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("SOME_LOG", "WallNotificationFragment/onActivityCreated");

        // The adapter is attached before the request is sent, so the response always has an
        // adapter to notify.
        mListView.setOnScrollListener(this);
        mAdapter = new WallNotificationAdapter(mListItems, WallNotificationFragment.this);
        mListView.setAdapter(mAdapter);

        // The request is asynchronous; the list stays empty until the response arrives.
        getNotificationList();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Both sequence numbers come from text views in the tapped row, not from the
                    // Notification item.
                    TextView notificationSeq = (TextView) view.findViewById(R.id.noti_seq);
                    String sNotificationSeq = notificationSeq.getText().toString();
                    TextView notificationBbsSeq = (TextView) view.findViewById(R.id.noti_bbs_seq);
                    String sNotificationBbsSeq = notificationBbsSeq.getText().toString();
                    final LinearLayout notificationWrapLayout = (LinearLayout)view.findViewById(R.id.noti_content_wrap);
                    final ImageView notificationProfileImage = (ImageView)view.findViewById(R.id.noti_profile_img);

                    // Converts a list position to an adapter index; with one header, a tap at
                    // position 3 reads adapter item 2.
                    position = position - mListView.getHeaderViewsCount();
                    Notification item = (Notification) mAdapter.getItem(position);
                    // The local flag is set before the server replies and stays set even if the
                    // PUT fails.
                    item.setReadYn("Y");

                    // parseInt throws on empty or non-numeric text; the catch below then skips the
                    // navigation as well.
                    notificationReadYn(Integer.parseInt(sNotificationSeq), notificationWrapLayout, notificationProfileImage);

                    // A board sequence of 0 means the notification links to no feed post, so
                    // nothing is opened.
                    if (Integer.parseInt(sNotificationBbsSeq) != 0) {
                        Intent intent = new Intent(getActivity(), FeedViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("PARAM_FEED_SEQ", Integer.parseInt(sNotificationBbsSeq));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure, such as a tap on the header row, whose view lacks these ids, is
                    // printed and the tap is ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        Log.d("SOME_LOG", "WallNotificationFragment/adjustScroll");
        // Moves the first data row to scrollHeight pixels from the top when an offset is given or
        // the header is still the first visible item; with 0 and the list already past the header,
        // the scroll is left alone.
        if (scrollHeight != 0 || mListView.getFirstVisiblePosition() < 1) {
            mListView.setSelectionFromTop(1, scrollHeight); 
        }  
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("SOME_LOG", "WallNotificationFragment/onScroll");
        // mScrollTabHolder comes from the superclass and is null when no holder is attached, in
        // which case scroll events are dropped.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.d("SOME_LOG", "WallNotificationFragment/onScrollStateChanged");
    }

    /**
     * 알림 읽음 처리
     * @param notificationSeq
     * @param notificationWrapLayout
     * @param notificationProfileImage
     */
    private void notificationReadYn(int notificationSeq, final LinearLayout notificationWrapLayout, final ImageView notificationProfileImage) {
        Log.d("SOME_LOG", "WallNotificationFragment/notificationReadYn");

        // The request body is {"seq": notificationSeq}.
        JSONObject params = new JSONObject();
        try {
            params.put("seq", notificationSeq);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The success listener keeps the tapped row's views so that only that row is recolored
        // when the server confirms.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.app.example/notification/read", params, createReqSuccessListener(notificationWrapLayout, notificationProfileImage), createReqErrorListener()){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this fragment sends the shared basic-auth headers.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * 알림 읽음 처리
     * @return Listener
     */
    private Response.Listener<JSONObject> createReqSuccessListener(final LinearLayout notificationWrapLayout, final ImageView notificationProfileImage) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("SOME_LOG", "WallNotificationFragment/notificationReadYn/onResponse/response : " + jsonObject.toString());

                // Only a success field of exactly "true" whitens the row; any other reply leaves
                // the unread colors.
                if (Utils.getResponse(jsonObject).getSuccess().equals("true")) {
                    notificationWrapLayout.setBackgroundColor(notificationWrapLayout.getResources().getColor(R.color.white));
                    notificationProfileImage.setBackgroundColor(notificationProfileImage.getResources().getColor(R.color.white));
                }
            }
        };
    }

    /**
     * 알림 요청 에러 리스너
     * @return ErrorListener
     */
    private Response.ErrorListener createReqErrorListener() {
        // All requests here share one error listener from coreLogic.
        return AppController.coreLogic.getErrorListener();
    }


    /**
     * 알림 목록
     */
    private void getNotificationList() {
        Log.d("SOME_LOG", "WallNotificationFragment/getNotificationList");

        // JsonArrayRequest built from only a URL sends a GET.
        JsonArrayRequest getRequest = new JsonArrayRequest("https://api.app.example/notification/lists", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {

                Log.d("SOME_LOG", "WallNotificationFragment/getNotificationList/onResponse/response : " + jsonArray.toString());

                Log.v("HTTP", "body is " + jsonArray.toString());

                List<Notification> tmpList = new LinkedList<Notification>();

                // Each element is parsed on its own, so a bad entry is logged and skipped without
                // losing the others.
                for(int i=0; i < jsonArray.length(); i++){
                    try {
                        final Gson gson = new Gson();

                        Notification apiResult = gson.fromJson(jsonArray.getJSONObject(i).toString(), Notification.class);

                        if(apiResult != null){
                            tmpList.add(apiResult);

                            // The item is already added before this check, so an exception here,
                            // for example a null view flag, still keeps the notification in the
                            // list.
                            if ( apiResult.getViewYn().equalsIgnoreCase("N") ) {
                                notificationViewYn(apiResult.getSeq());
                                // The icon change and the preference write repeat once for each
                                // unviewed entry.
                                getActivity().getActionBar().getTabAt(99).setIcon(R.drawable.m9_off_new);
                                AppController.coreLogic.setPref("PREF_VALUE_NOTIFICATION_NEW", "Y");
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                if (mListItems != null)
                    mListItems.clear();

                // Parsing into tmpList first means the adapter's list is cleared and refilled in
                // one step only after the whole response is read.
                mListItems.addAll(tmpList);

                mAdapter.notifyDataSetChanged();
            }
        }, createReqErrorListener()){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(getRequest);
    }


    /**
     * 알림 화면을 친 회원의 view 체크 여부
     * @param sSeq
     */
    private void notificationViewYn(int sSeq) {
        Log.d("SOME_LOG", "WallNotificationFragment/notificationViewYn");

        JSONObject params = new JSONObject();
        try {
            params.put("seq", sSeq);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Same request shape as notificationReadYn, but against the view endpoint and with a
        // listener that changes no UI.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.app.example/notification/view", params, createReqViewSuccessListener(), createReqErrorListener()){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * 알림 확인 처리
     * @return Listener
     */
    private Response.Listener<JSONObject> createReqViewSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The comparison result is discarded, so a view acknowledgment has no visible
                // effect.
                Utils.getResponse(jsonObject).getSuccess().equals("true");
            }
        };
    }
}
