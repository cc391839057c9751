/*
 * Lets the user pick a birth year from a list and saves it to the member profile on the server.
 * onCreate reads an optional PARAM_CHECK extra, binds a LinkedList of Age items to the list view
 * through AgeAdapter, and fills that list locally in getAgeData. Tapping a row sets result code
 * 100 with the chosen year under PARAM_AGE, then update POSTs it with basic-auth headers through
 * the app's request queue. When the response's success field is "Y", the activity finishes with a
 * slide-out animation, and it shows a success toast only when Utils.isNull(paramCheck) holds. A
 * shared progress dialog is shown while each step runs.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.AgeAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Age;
import com.ralbetor.rdchat.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class AgeActivity extends Activity {
    private Dialog mLoadingDialog;
    private ListView ageListView;
    /**
     * Backing list shared with mAgeAdapter; whoever appends to it must call notifyDataSetChanged
     * so the adapter redraws.
     */
    private LinkedList<Age> mDataList;
    private AgeAdapter mAgeAdapter;
    /**
     * Stays null when the intent has no extras; only used to decide whether a success toast is
     * shown after saving.
     */
    String paramCheck;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "AgeActivity/onCreate");
        super.onCreate(savedInstanceState);
        // Slides in from the right; onBackPressed and a successful save play the matching
        // slide-out.
        overridePendingTransition(R.anim.slide_in_from_right, 0);
        setContentView(R.layout.view_listview_age);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paramCheck = extras.getString("PARAM_CHECK");
        }

        ageListView = (ListView) findViewById(R.id.listView);
        mDataList = new LinkedList<Age>();
        mAgeAdapter = new AgeAdapter(this, mDataList);
        ageListView.setAdapter(mAgeAdapter);
        ageListView.setOnItemClickListener(new ListViewItemClickListener());
        // The dialog must exist before getAgeData runs, because that method shows and hides it.
        mLoadingDialog = AppController.coreViews.getProgressDialog(this);
        getAgeData();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // google analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // google analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }
    private void onLoadingShow() {
        mLoadingDialog.show();
    }
    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }

    private class ListViewItemClickListener implements  AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listview = (ListView) parent;
            // getItemAtPosition returns the Age object held by the adapter for the tapped row.
            Age age = (Age) listview.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.putExtra("PARAM_AGE", age.getAgeSeq());
            // The result is set before the request starts, so the caller receives code 100 with
            // PARAM_AGE even if saving fails and the user leaves with back.
            setResult(100, intent);
            update(age.getAgeSeq());
        }
    }

    /**
     * Sends the chosen year to the profile endpoint; the loading dialog stays up until the
     * response arrives or the error listener takes over.
     */
    private void update(int age) {
        onLoadingShow();

        JSONObject jsonBody = new JSONObject();
        // put declares a checked exception, so a failure here is only logged and the request is
        // still sent.
        try {
            jsonBody.put("age", age);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/member/profile", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onLoadingHide();
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            // A missing success field throws into the catch below and leaves the
                            // activity open; any value other than "Y" also leaves it open, with
                            // the dialog already hidden.
                            String success = response.getString("success");
                            if(success.equals("Y")) {
                                if (Utils.isNull(paramCheck)) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_success_save), Toast.LENGTH_LONG).show();
                                }

                                finish();
                                // 이전화면으로 돌아가는 애니메이션
                                overridePendingTransition(0, R.anim.slide_out_to_right);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

            // Each request carries the basic-auth header map built by coreLogic.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }
    /**
     * Builds the year list locally, newest first: the first entry is five years before the current
     * year and there are 70 entries. If the current year is Y, the rows run Y-5, Y-6, … down to
     * Y-74. Each call appends, so calling it again without clearing mDataList would list every
     * year twice.
     */
    public void getAgeData() {
        onLoadingShow();
        // The "yyyy" pattern formats the current date as a four-digit year, and the next line
        // parses it back to an int.
        SimpleDateFormat format = new SimpleDateFormat ( "yyyy");
        int currentYear = Integer.parseInt(format.format(new Date()));
        currentYear -= 5;
        for(int idx = 0;idx<70;idx++) {
            mDataList.add(new Age(currentYear - idx));
        }

        mAgeAdapter.notifyDataSetChanged();
        onLoadingHide();
    }

}
