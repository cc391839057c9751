/*
 * Edits an existing feed comment: the comment and its list position arrive as intent extras, the
 * text is prefilled into an EditText, and a custom action-bar title holds the back and post
 * controls. Posting first checks that the text is not empty, then swaps titleRightLayout's
 * children for a loading view and sends a PUT with the board and comment sequence numbers plus the
 * new text. If the parsed result's success value is "true", the updated Comment and its position
 * are returned with RESULT_OK. A null or unsuccessful result shows a toast and also closes the
 * screen. A network error restores the original title views and clears isSubmitted, which
 * otherwise blocks repeated posts.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Comment;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentEditFormActivity extends AppCompatActivity {
    /**
     * Comment under edit, read from PARAM_FEED_COMMENT_VIEW_DATA; its text is changed only after
     * the server confirms, and it is then returned to the caller.
     */
    private Comment mData;
    /**
     * Passed back unchanged with the result; it is 0 when the extra is absent.
     */
    private int mPosition;
    /**
     * Looked up on the activity rather than on the custom title view; its children are swapped out
     * while a post is in flight.
     */
    LinearLayout titleRightLayout;
    private EditText tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SOME_LOG", "CommentEditFormActivity/onCreate");
        setContentView(R.layout.activity_comment_add_form);

        // The theme must supply an action bar, because the next line uses this without a null
        // check.
        ActionBar actionBar = getSupportActionBar();

        // actionBar에 customTitle  넣기위한 코드
        actionBar.setDisplayShowCustomEnabled(true);
        View actionBar_custom = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        // setCustomView has to run before getParent below, because the inflated view has no parent
        // until it is attached to the action bar's Toolbar.
        actionBar.setCustomView(actionBar_custom);

        // Toolbar's customView로 설정할때 좌우 여백 없애기
        Toolbar parent = (Toolbar)actionBar_custom.getParent();
        parent.setContentInsetsAbsolute(0,0);
        // Set again with MATCH_PARENT params so that, with the insets cleared, the custom title
        // spans the full bar.
        actionBar.setCustomView(actionBar_custom, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is cast directly, so it must hold a Comment.
            mData = (Comment) extras.get("PARAM_FEED_COMMENT_VIEW_DATA");
            mPosition = extras.getInt("PARAM_FEED_COMMENT_VIEW_POSITION");
        }

        final LinearLayout backButtonLayout = (LinearLayout) actionBar_custom.findViewById(R.id.custom_title_back);
        backButtonLayout.setOnClickListener(ivTitleBackOnClickListener);

        final TextView titleTextView = (TextView) actionBar_custom.findViewById(R.id.tv_custom_title_center);
        titleTextView.setText(R.string.title_comment_modify);

        titleRightLayout = (LinearLayout) findViewById(R.id.custom_title_right_layout);

        TextView tmpTitleRight = (TextView) actionBar_custom.findViewById(R.id.tv_custom_title_right);
        tmpTitleRight.setText(getResources().getString(R.string.btn_txt_post));

        // The right-hand title text serves as the post button.
        tmpTitleRight.setOnClickListener(btnSubmitOnClickListener);

        tvText = (EditText) findViewById(R.id.comment_edit_text);

        setData();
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

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Blocks a second PUT while one is pending; it is set true before the request and reset only
     * by the error listener.
     */
    boolean isSubmitted = false;
    View.OnClickListener btnSubmitOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!valid()) {
                return;
            }

            if(!isSubmitted) {
                View loadingProgressView = AppController.coreViews.getLoadingProgressView();

                // The children are saved before removal so the error listener can put them back in
                // the same order.
                final View[] originalViews = new View[titleRightLayout.getChildCount()];
                for (int i = 0; i < originalViews.length; i++) {
                    originalViews[i] = titleRightLayout.getChildAt(i);
                }
                titleRightLayout.removeAllViews();
                titleRightLayout.addView(loadingProgressView);

                isSubmitted = true;
                // Captured as a final local so the response listener stores exactly the text that
                // was sent, even if the field changes in the meantime.
                final String newCont = tvText.getText().toString();

                JSONObject jsonBody = new JSONObject();
                try {
                    // A JSONException is only logged, and the request is still sent with whatever
                    // fields were added.
                    jsonBody.put("bbsSeq", mData.getBbsSeq());
                    jsonBody.put("cmtSeq", mData.getCmtSeq());
                    jsonBody.put("cont", newCont);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, "https://api.app.example/feed/some/comment/modify", jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.d("SOME_LOG", "onResponse = " + response.toString());
                                    // A null result is handled like an unsuccessful one below.
                                    RESTResult result = Utils.getResponse(response);

                                    if (result != null) {
                                        // Comparing from the constant side means a null success
                                        // value counts as failure instead of throwing.
                                        if ("true".equalsIgnoreCase(result.getSuccess())) {
                                            mData.setCont(newCont);
                                            Intent intent = new Intent();
                                            intent.putExtra("PARAM_FEED_COMMENT_VIEW_DATA", mData);
                                            intent.putExtra("PARAM_FEED_COMMENT_VIEW_POSITION", mPosition);
                                            // Returns the edited comment under the same keys it
                                            // arrived with, together with its original position.
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            // A rejected edit also closes the screen, so the typed
                                            // text is not kept.
                                            Toast.makeText(CommentEditFormActivity.this, R.string.crash_toast_text, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(CommentEditFormActivity.this, R.string.crash_toast_text, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                } catch (Exception e) {
                                    // If parsing throws, the exception is only logged; the loading
                                    // view stays in place and isSubmitted remains true.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("SOME_LOG", error.toString());
                        // Clearing the flag and restoring the saved title views lets the user try
                        // posting again.
                        isSubmitted = false;
                        titleRightLayout.removeAllViews();
                        for (View originalView : originalViews) {
                            titleRightLayout.addView(originalView);
                        }
                        Toast.makeText(CommentEditFormActivity.this, R.string.crash_toast_text, Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Each request carries the basic-auth header map built by coreLogic.
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(req);

            }

        }
    };
    /**
     * Leaves the field empty when no comment was passed in.
     */
    private void setData() {
        if(mData != null) {
            tvText.setText(mData.getCont());
        }
    }
    /**
     * Utils.isNull decides whether the text counts as empty; if it does, a toast explains why and
     * the post is skipped.
     */
    private boolean valid() {
        boolean valid = true;

        final String text = tvText.getText().toString();

        if(Utils.isNull(text)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_required_comment), Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }

}
