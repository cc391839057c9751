/*
 * Shows notice posts in an expandable list where each group is a Bbs record and its single child
 * row is that record's getCont text. onCreate builds the custom title bar, gives a
 * NoticeExpandableAdapter two empty lists (groups and their children) and calls getData. getData
 * queues an authenticated Volley GET. The success listener parses each element with Gson, adds it
 * to both lists in the same step, stores it through AppController.dbHelper.saveNotice, and
 * refreshes the adapter once at the end.
 */
package com.ralbetor.rdchat.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.NoticeExpandableAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Bbs;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingNoticeActivity extends AppCompatActivity {

    private ExpandableListView mListView;

    private LinkedList<Bbs> mDataList;
    /**
     * Entry i holds the child rows for group i of mDataList; the response loop adds one entry here
     * for each group it adds.
     */
    private LinkedList<LinkedList<String>> mChildList;
    private NoticeExpandableAdapter mAdapter;

    View.OnClickListener ivTitleBackOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG","SettingNoticeActivity/onCreate");
        setContentView(R.layout.activity_notice);
        
        ActionBar actionBar=getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        View mActionBarView= LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title,null);

        // Attaching the view first is what gives it the Toolbar parent used by the cast below.
        actionBar.setCustomView(mActionBarView);

        Toolbar parent=(Toolbar)mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        // Re-set with MATCH_PARENT params so the title view spans the whole bar.
        actionBar.setCustomView(mActionBarView,new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        ));

        LinearLayout title_back=(LinearLayout)mActionBarView.findViewById(R.id.custom_title_back);
        title_back.setOnClickListener(ivTitleBackOnClickListener);

        TextView title=(TextView)mActionBarView.findViewById(R.id.tv_custom_title_left);
        title.setText(getResources().getString(R.string.title_notice));

        mListView=(ExpandableListView)findViewById(R.id.listview_notice_list);
        mDataList=new LinkedList<>();
        mChildList=new LinkedList<>();

        mAdapter=new NoticeExpandableAdapter(this,mDataList,mChildList);
        mListView.setAdapter(mAdapter);

        getData();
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

    private void getData() {
        String REST_URL="https://api.app.example/notice/lists";
        JsonArrayRequest jsArrRequest = new JsonArrayRequest
                (REST_URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        mDataList.clear();
                        for (int index = 0; index < response.length(); index++) {
                            // If one element cannot be read it is skipped in both lists and in the
                            // database save, and its message is printed.
                            try {
                                JSONObject object = response.getJSONObject(index);

                                Gson gson = new Gson();
                                Bbs bbs = gson.fromJson(object.toString(), Bbs.class);
                                mDataList.add(bbs);

                                // Each group gets a one-element child list, so expanding a notice
                                // shows its content as a single row.
                                LinkedList<String> childText=new LinkedList<>();
                                childText.add(bbs.getCont());
                                mChildList.add(childText);

                                // Each notice is saved locally as soon as it is parsed, before the
                                // list refresh below.
                                AppController.dbHelper.saveNotice(bbs);
                            } catch (JSONException e) {
                                System.out.println(e.getMessage());
                            }
                        }
                        // A single refresh after the loop redraws all groups at once.
                        mAdapter.notifyDataSetChanged();
                    }
                },AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the basic-auth headers from coreLogic.
                Map<String, String>  headers  = AppController.coreLogic.createBasicAuthHeader();
                return headers;
            };
        };

        AppController.getInstance().addToRequestQueue(jsArrRequest);
    }
}
