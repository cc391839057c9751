/*
 * Shows the signed-in member's Volt records in a list under a custom action-bar title whose back
 * area closes the screen. onCreate sets up the bar and hands an empty list to a
 * SettingItemAdapter. It then shows the member's current count from AppController.globals and
 * calls getData, which queues an authenticated GET on the app's Volley queue. The success listener
 * turns each JSON element into a Volt with Gson, appends the batch to that same list and tells the
 * adapter to redraw. Failures go to the shared error listener from AppController.coreLogic.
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
import com.ralbetor.rdchat.adapters.SettingItemAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Volt;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingItemActivity extends AppCompatActivity {

    private ListView mListView;
    /**
     * The same instance is passed to the adapter in onCreate, and rows appear by adding to this
     * list and calling notifyDataSetChanged rather than by replacing it.
     */
    private LinkedList<Volt> mDataList;
    private SettingItemAdapter mAdapter;

    View.OnClickListener ivTitleBackOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG","SettingItemActivity/onCreate");
        setContentView(R.layout.activity_setting_item);

        ActionBar actionBar=getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        View mActionBarView= LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title,null);

        // Attaching the view first gives it a parent; a view inflated with a null root has none,
        // so the Toolbar cast below depends on this call.
        actionBar.setCustomView(mActionBarView);

        Toolbar parent=(Toolbar)mActionBarView.getParent();
        // Zero insets let the custom title start at the very left edge of the bar.
        parent.setContentInsetsAbsolute(0,0);

        // Set again with MATCH_PARENT params so the custom view fills the whole bar.
        actionBar.setCustomView(mActionBarView,new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        ));

        LinearLayout title_back=(LinearLayout)mActionBarView.findViewById(R.id.custom_title_back);
        title_back.setOnClickListener(ivTitleBackOnClickListener);

        TextView title=(TextView)mActionBarView.findViewById(R.id.tv_custom_title_left);
        title.setText(getResources().getString(R.string.title_volts));

        mListView=(ListView)findViewById(R.id.setting_item_listview);
        // The empty view is shown whenever the list has no rows, including before the response
        // arrives.
        mListView.setEmptyView(findViewById(R.id.view_empty_item));

        mDataList=new LinkedList<Volt>();
        mAdapter=new SettingItemAdapter(this,mDataList);
        mListView.setAdapter(mAdapter);

        TextView textVolts=(TextView)findViewById(R.id.setting_item_current_volts);
        // The count comes from the cached member, not from the request below, and is concatenated
        // into a String because setText with an int would be read as a resource id.
        textVolts.setText(AppController.globals.getMember().getVoltCount()+"");
        TextView noticeFreeVolts=(TextView)findViewById(R.id.setting_item_free_volts);
        noticeFreeVolts.setVisibility(View.GONE);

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

    Response.Listener<JSONArray> successListener=new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            Log.v("HTTP", "body is " + response.toString());
            List<Volt> voltList = new LinkedList<Volt>();
            // An element that fails getJSONObject is logged and skipped, so three elements with
            // the second not an object give two rows.
            for (int index = 0; index < response.length(); index++) {
                try {
                    JSONObject object = response.getJSONObject(index);
                    Volt volt = convertModel(object);
                    voltList.add(volt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The batch is appended, not swapped in; getData runs once from onCreate, so the list
            // starts empty.
            mDataList.addAll(voltList);
            mAdapter.notifyDataSetChanged();
        }
    };

    private void getData() {
        String REST_URL="https://api.app.example/member/volts";
        JsonArrayRequest jsArrRequest = new JsonArrayRequest
                (REST_URL, successListener,AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request gets the basic-auth header map built by coreLogic.
                Map<String, String>  headers  = AppController.coreLogic.createBasicAuthHeader();
                return headers;
            };
        };
        AppController.getInstance().addToRequestQueue(jsArrRequest);
    }

    /**
     * Gson maps the object's JSON keys onto Volt fields by name; unknown keys are ignored and
     * missing ones leave defaults.
     */
    private final Volt convertModel(JSONObject object) {
        Gson gson = new Gson();
        Volt volt = gson.fromJson(object.toString(), Volt.class);
        return volt;
    }

}
