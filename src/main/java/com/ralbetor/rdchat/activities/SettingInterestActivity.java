/*
 * Edits the member's interests, which are stored as one comma-separated string. onCreate splits
 * the current value from AppController.globals into mDataList, which the adapter displays. New
 * entries are added at the front from the add button or the keyboard's Done action. Save joins the
 * list with commas and POSTs it with Basic auth. Only a response with success "Y" updates the
 * in-memory member, shows a toast, sets RESULT_OK and closes the screen.
 */
package com.ralbetor.rdchat.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.InterestAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.util.Utils;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class SettingInterestActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list. Its order is both the display order and the saved order,
     * with the newest entry first.
     */
    private LinkedList<String> mDataList;
    private InterestAdapter mAdapter;
    private Button mSubmitButton;
    private Button mAddButton;
    private TextView mTitleInterest;
    private EditText mInput;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("SOME_LOG", "SettingInterestActivity/onCreate");

        setContentView(R.layout.activity_setting_interest);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(view);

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
        mTextView.setText(getResources().getString(R.string.title_interest));

        mTitleInterest = (TextView) findViewById(R.id.setting_interest_hname);
        mSubmitButton = (Button) findViewById(R.id.setting_save_button);
        mAddButton = (Button) findViewById(R.id.setting_interest_add);

        mInput = (EditText) findViewById(R.id.setting_interest_input);
        // The watcher shows the field label only while the input holds text.
        mInput.addTextChangedListener(watcher);

        mListView = (ListView) findViewById(R.id.setting_interest_listview);
        mListView.setEmptyView(findViewById(R.id.view_empty_interest));
        mDataList = new LinkedList<>();
        mAdapter = new InterestAdapter(
                SettingInterestActivity.this, mDataList);
        mListView.setAdapter(mAdapter);

        mInput.setOnEditorActionListener(inputOnEditorActionListener);
        mAddButton.setOnClickListener(addButtonOnClickListener);
        mSubmitButton.setOnClickListener(submitButtonOnClickListener);

        // This must run after the adapter is set, because getData notifies it.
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

    View.OnClickListener addButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty field is ignored here. add also checks the field itself, because it is
            // reached from the keyboard action as well.
            if (!Utils.isNull(mInput.getText().toString())) {
                add();
            }
        }
    };

    View.OnClickListener submitButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isValidInputData()) {
                updateInterest();
            }
        }
    };

    /**
     * Splits the stored string on commas: "music,golf" gives the rows "music" and "golf".
     * String.split drops trailing empty pieces, so "a,b," gives two rows, while "a,,b" keeps an
     * empty middle row.
     */
    private void getData() {

        String interests = AppController.globals.getMember().getInterest();

        if (!Utils.isNull(interests)) {
            String[] split = interests.split(",");

            for (int i=0; i<split.length; i++) {
                mDataList.add(split[i]);
            }

        }

        // The adapter is notified even when nothing was loaded, so the empty view is shown.
        mAdapter.notifyDataSetChanged();
    }

    public boolean isValidInputData() {

        return true;
    }

    /**
     * Puts the input at the head of the list: [a, b] plus "c" gives [c, a, b]. It then clears the
     * field, which fires the watcher and hides the label.
     */
    private void add() {

        if (!Utils.isNull(mInput.getText().toString())) {
            mDataList.addFirst(mInput.getText().toString());
            mAdapter.notifyDataSetChanged();
            mInput.setText("");
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                mTitleInterest.setVisibility(View.VISIBLE);
            } else {
                mTitleInterest.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    TextView.OnEditorActionListener inputOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the Done action adds an entry, but returning true consumes every editor action,
            // so the default handling never runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                add();
            }

            return true;
        }
    };

    /**
     * Joins the list into one string, so [c, a, b] becomes "c,a,b". The value is final so the
     * response handler can save exactly what was sent.
     */
    public void updateInterest() {

        JSONObject jsonObject = new JSONObject();
        final String interest = Utils.join(mDataList, ",");

        try {
            jsonObject.put("interest", interest);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // This POSTs the new interest value to the profile endpoint. The member held in
        // AppController.globals is updated only after the server confirms.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chatservice.example/member/profile",
                jsonObject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.d("SOME_LOG", "onResponse = " + response.toString());

                            // The profile endpoint signals success with "Y". If the key is
                            // missing, getString throws, the exception is printed, and the screen
                            // stays open unchanged.
                            if (response.getString("success").equals("Y")) {
                                AppController.globals.getMember().setInterest(interest);
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_success_save), Toast.LENGTH_LONG).show();
                                // The result is set before finish so the calling activity receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.d("SOME_LOG", error.toString());
                // On a network or server error, the raw error text is shown in a toast and the
                // list stays as edited, so the user can try saving again.
                Toast.makeText(getApplicationContext(), "onErrorResponse = " + error.toString(), Toast.LENGTH_LONG).show();
            }

        }) {

            // The Basic auth header comes from coreLogic when Volley sends the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppController.coreLogic.createBasicAuthHeader();
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
