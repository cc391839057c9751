/*
 * Fetches the notification list once when the fragment's activity is created and shows it through
 * NotificationAdapter. Each unseen notification is reported as viewed with its own PUT, and also
 * switches a tab icon and sets a preference flag. Tapping a row marks it read locally and on the
 * server, turns that row's backgrounds white when the server reports success, and opens the linked
 * feed unless its bbsSeq is 0. All requests carry a basic-auth header and send failures to the
 * shared error listener from coreLogic.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralbetor.rdchat.adapters.NotificationAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Notification;
import com.ralbetor.rdchat.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the notification list.
 * NOTIFICATION
 */
public class NotificationFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private ListView mListView;
    private NotificationAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is only ever appended to, from the list response.
     */
    private LinkedList<Notification> mDataList;
    private Dialog mLoadingDialog;

    /**
     * Factory that stores the section number in the fragment arguments, which Android keeps when
     * it recreates the fragment.
     */
    public static NotificationFragment newInstance(int sectionNumber) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "NotificationFragment/onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "NotificationFragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView)this.getView().findViewById(R.id.noti_list_view);

        mDataList = new LinkedList<Notification>();
        mAdapter = new NotificationAdapter(mDataList, this);
        mListView.setAdapter(mAdapter);

        // get notification list
        getNotificationList();

        // list view : item click
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both sequence numbers are read back as text from the row's TextViews.
                // Integer.parseInt throws NumberFormatException if either does not hold an
                // integer.
                String notiSeq = ((TextView)view.findViewById(R.id.noti_seq)).getText().toString();
                String bbsSeq = ((TextView)view.findViewById(R.id.noti_bbs_seq)).getText().toString();
                // for background color
                LinearLayout notificationWrapLayout = (LinearLayout)view.findViewById(R.id.noti_content_wrap);
                ImageView notificationProfileImage = (ImageView)view.findViewById(R.id.noti_profile_img);

                // update model
                Notification n = (Notification)mAdapter.getItem(i);
                // The model is marked read at once, without waiting for the server's reply.
                n.setReadYn("Y");

                // 해당 Notification을 읽음 처리한다.
                notificationReadYn(Integer.parseInt(notiSeq), notificationWrapLayout, notificationProfileImage);

                // 링크 알림이 아닌 경우 해당 FEED 해당하는 View 활성화
                if(Integer.parseInt(bbsSeq) != 0) {
                    Intent intent = new Intent(getActivity(), FeedViewActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a FeedViewActivity is already in the task,
                    // the activities above it are closed and that instance is brought forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PARAM_FEED_SEQ", Integer.parseInt(bbsSeq));
                    startActivity(intent);
                }
            }
        });
    }

    // NOTIFICATION - read yn
    private void notificationReadYn(int seq, final LinearLayout notificationWrapLayout, final ImageView notificationProfileImage) {
        // Sends a PUT whose JSON body is {"seq": seq}.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("seq", seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.chatservice.example/notification/read", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success is the string "true" in the parsed response. Only then are both
                        // background colours set to white. Any other value leaves the row as it
                        // is.
                        if(Utils.getResponse(response).getSuccess().equals("true")) {
                            // update UI - read
                            notificationWrapLayout.setBackgroundColor(notificationWrapLayout.getResources().getColor(R.color.white));
                            notificationProfileImage.setBackgroundColor(notificationProfileImage.getResources().getColor(R.color.white));
                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // set basic auth
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    // get notification list
    private void getNotificationList() {
        JsonArrayRequest jsObjRequest = new JsonArrayRequest("https://api.chatservice.example/notification/lists",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v("HTTP", "body is " + response.toString());
                        // Each element is parsed on its own, and a broad catch logs any failure
                        // and moves on to the next element.
                        List<Notification> pArray = new LinkedList<Notification>();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Gson gson = new Gson();
                                JSONObject jObject = response.getJSONObject(i);
                                Notification pList = gson.fromJson(jObject.toString(), Notification.class);
                                //notification list add
                                if(pList == null)
                                    continue;
                                // The item is added before the unseen check, so it stays in the
                                // list even if the check or the tab update below throws.
                                pArray.add(pList);

                                //not view - icon update
                                if(pList.getViewYn().equalsIgnoreCase("N")) {
                                    // view
                                    notificationViewYn(pList.getSeq());

                                    // notification view Y
                                    getActivity().getActionBar().getTabAt(99).setIcon(R.drawable.m9_off_new);
                                    AppController.coreLogic.setPref("PREF_VALUE_NOTIFICATION_NEW", "Y");
                                }
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            }
                        }
                        // Notification List
                        mDataList.addAll(pArray);
                        mAdapter.notifyDataSetChanged();
                    }
                }, AppController.coreLogic.getErrorListener()) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                // set basic auth
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    // NOTIFICATION - view yn
    private void notificationViewYn(int seq) {
        // Builds the same {"seq": seq} body as notificationReadYn but sends it to the view
        // endpoint. Nothing in the UI changes on the reply.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("seq", seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.chatservice.example/notification/view", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.getResponse(response).getSuccess().equals("true");
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // set basic auth
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
