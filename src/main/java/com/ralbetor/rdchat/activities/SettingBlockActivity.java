/*
 * Shows the list of members the user has blocked, loaded from the server. onCreate puts a custom
 * title with a back link in the action bar and binds the ListView to an adapter over mDataList. It
 * then calls getData, which queues an authenticated request. When the response arrives,
 * successListener turns each array element into a BlockMember with Gson, appends it to the same
 * list the adapter reads, and tells the adapter to redraw. Request failures go to the shared error
 * listener from AppController.coreLogic.
 */
package com.ralbetor.rdchat.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ralbetor.rdchat.adapters.SettingBlockAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.BlockMember;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingBlockActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list instance, so rows change only by mutating it in place and
     * then calling notifyDataSetChanged; assigning a new list would leave the adapter on the old
     * one.
     */
    private LinkedList<BlockMember> mDataList;
    private SettingBlockAdapter mAdapter;
    private ListView mListView;

    /**
     * Volley calls this on the main thread, so it can touch the list and adapter directly. It runs
     * only after onCreate has created both of them.
     */
    Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {

            Log.v("HTTP", "body is " + response.toString());

            List<BlockMember> blockMembers = new LinkedList<BlockMember>();
            // Each element is parsed on its own. If one element is not a JSON object, it is logged
            // and skipped and the rest are kept: an array of 3 with a bad second element gives 2
            // rows.
            for (int i = 0; i < response.length(); i++) {
                try {
                    blockMembers.add(convertModel(response.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This appends and never clears, so the list holds exactly one response only because
            // onCreate calls getData once.
            mDataList.addAll(blockMembers);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("SOME_LOG", "SettingBlockActivity/onCreate");

        setContentView(R.layout.activity_setting_block);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(view);

        // The custom view has the Toolbar as its parent only after the setCustomView call above,
        // so this lookup must come after it. Zero insets let the title span the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        LinearLayout mainTitleLeft = (LinearLayout) view
                .findViewById(R.id.custom_title_back);

        mainTitleLeft.setOnClickListener(ivTitleBackOnClickListener);

        TextView mTextView = (TextView) view
                .findViewById(R.id.tv_custom_title_left);
        mTextView.setText(getResources().getString(R.string.title_block));

        mListView = (ListView) findViewById(R.id.setting_block_listview);
        // The empty view shows while the list has no rows: before the response arrives, and also
        // when the server returns an empty array.
        mListView.setEmptyView(findViewById(R.id.view_empty_block));
        mDataList = new LinkedList<>();
        mAdapter = new SettingBlockAdapter(SettingBlockActivity.this, mDataList);
        mListView.setAdapter(mAdapter);

        // This must come after the adapter is set, because the response listener uses both
        // mDataList and mAdapter.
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

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void getData() {

        // With no request body, this Volley constructor issues a GET. Its result goes to
        // successListener and its errors to the shared error listener.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(
                "https://api.chatservice.example/member/blocks/list",
                successListener,
                AppController.coreLogic.getErrorListener()
        ) {

            // Volley reads the headers when it sends the request, so the Basic auth header comes
            // from coreLogic's current state at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private final BlockMember convertModel(JSONObject jsonObject) {

        // The object is written back to a string so Gson can map its JSON fields onto BlockMember
        // by name.
        return new Gson().fromJson(jsonObject.toString(), BlockMember.class);
    }
}
