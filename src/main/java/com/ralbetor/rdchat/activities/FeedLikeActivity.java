/*
 * Shows who reacted to one post: onCreate reads the post seq from the PARAM_FEED_SEQ extra, sets
 * up the title bar and list, and calls getData once. getData shows the loading dialog and requests
 * the reaction list as a JSON array. Each element is parsed into a ReAct with Gson and appended,
 * then the title shows a label and the count, and the dialog closes. On a failed request the
 * dialog is passed to the shared error listener.
 */
package com.ralbetor.rdchat.activities;

import android.app.Dialog;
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
import com.ralbetor.rdchat.adapters.FeedReActListAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.ReAct;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedLikeActivity extends AppCompatActivity {

    TextView tvTitle;
    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            finish();
            // Zero means no entry animation for the screen shown next; only this screen slides
            // out.
            overridePendingTransition(0, R.anim.slide_out_to_right);
        }
    };

    /**
     * Starts empty and is filled only by the single getData call, so it holds just one response.
     */
    private LinkedList<ReAct> mDataList;
    private FeedReActListAdapter mAdapter;
    private ListView mListView;
    private Dialog mLoadingDialog;
    /**
     * Post seq from the intent; it stays 0 when the extra or the bundle is missing.
     */
    int seq;

    /**
     * Overrides super.onCreate()
     *
     * @param savedInstanceState
     * 			Saved instance state
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "FeedLikeActivity/onCreate");
        // Slide in for this screen and no animation for the screen it covers.
        overridePendingTransition(R.anim.slide_in_from_right, 0);
        setContentView(R.layout.view_listview);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View v  = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(v);
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, p);

        // The back button and title are looked up inside the custom title view, not the content
        // layout.
        final LinearLayout ivTitleBack = (LinearLayout)v.findViewById(R.id.custom_title_back);
        this.tvTitle = (TextView)v.findViewById(R.id.tv_custom_title_left);
        ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            this.seq = bundle.getInt("PARAM_FEED_SEQ", 0);
        }

        mListView = (ListView) this.findViewById(R.id.listView);
        mDataList = new LinkedList<ReAct>();
        mAdapter = new FeedReActListAdapter(this, this.mDataList);
        this.mListView.setAdapter(this.mAdapter);

        // Must be created before getData, which shows it and hands it to the error listener.
        this.mLoadingDialog = AppController.coreViews.getProgressDialog(this);

        this.getData();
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

    /************************************************************************
     * loading dialog
     ************************************************************************/
    private void onLoadingShow()
    {
        this.mLoadingDialog.show();
    }
    private void onLoadingHide()
    {
        this.mLoadingDialog.dismiss();
    }

    public void getData()
    {
        this.onLoadingShow();
        // The pattern {0,number,#} prints the seq without grouping, so 12345 becomes 12345 rather
        // than 12,345.
        String url = MessageFormat.format("https://api.feedservice.example/feed/some/{0,number,#}/like/lists", this.seq);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray _body) {
                        // An element that cannot be read as an object is skipped and so is left
                        // out of the count.
                        for (int i=0; i<_body.length(); i++)
                        {
                            try {

                                JSONObject json = _body.getJSONObject(i);
                                mDataList.add(new Gson().fromJson(json.toString(), ReAct.class));

                            } catch (JSONException e) {
                                System.out.println(e.getMessage());
                            }
                        }
                        // The title becomes the label, a space, then the number of parsed
                        // reactions; three rows give the label followed by " 3".
                        tvTitle.setText(getResources().getString(R.string.some_it_count) + " " + mDataList.size());
                        mAdapter.notifyDataSetChanged();
                        onLoadingHide();
                    }
                }, AppController.coreLogic.getErrorListener(mLoadingDialog))
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the shared basic auth header with the request.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the default back handling, finish is called once more so the exit slide can be set
        // right after.
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
