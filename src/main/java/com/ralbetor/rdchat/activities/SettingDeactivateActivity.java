/*
 * Lets the user deactivate their account after a confirmation dialog. The submit button builds a
 * new CustomDialog on each tap. Members with no Facebook id get a password field, which is checked
 * locally before anything is sent. Members with a Facebook id get only a confirmation message.
 * Both paths send the same authenticated DELETE with an empty JSON body. When the response reports
 * success, reset clears local state, logs out of Facebook and GCM, closes the task and restarts at
 * SplashActivity.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class SettingDeactivateActivity extends AppCompatActivity {

    /**
     * This is set on each submit tap, before show, so leftOnClickListener always dismisses the
     * dialog that is currently open.
     */
    private CustomDialog dialog;
    /**
     * These four views are looked up from the dialog content on each submit tap. The text watcher
     * and the confirm handler both read them.
     */
    private TextView mTitlePassword;
    private EditText mInput;
    private Button mSubmitButton;
    private RelativeLayout errorSection;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("SOME_LOG", "SettingDeactivateActivity/onCreate");

        setContentView(R.layout.activity_setting_deactivate);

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
        mTextView.setText(getResources().getString(R.string.title_deactivate));

        mSubmitButton = (Button) findViewById(R.id.setting_submit_button);
        mSubmitButton.setOnClickListener(mSubmitButtonOnClickListener);
        // Initializes the Facebook SDK so AccessToken and LoginManager can be used later in reset.
        FacebookSdk.sdkInitialize(getApplicationContext());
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

    View.OnClickListener mSubmitButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The dialog body comes from AppController.coreViews, and its password views are
            // looked up from it here.
            View dialogContent = AppController.coreViews.getDialogDeactive();
            mTitlePassword = (TextView) dialogContent.findViewById(R.id.dialog_deactive_hname_password);
            mInput = (EditText) dialogContent.findViewById(R.id.dialog_deactive_password);
            errorSection = (RelativeLayout) dialogContent.findViewById(R.id.dialog_deactive_error_section);
            errorText = (TextView) dialogContent.findViewById(R.id.dialog_deactive_error_textview);

            // Any edit clears the error state: the label color, the error section and the alert
            // background. The label is visible only while the field holds text.
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.length() > 0) {
                        mTitlePassword.setVisibility(View.VISIBLE);
                    } else {
                        mTitlePassword.setVisibility(View.INVISIBLE);
                    }

                    mTitlePassword.setTextColor(getResources().getColor(R.color.hname));
                    errorSection.setVisibility(View.INVISIBLE);
                    mInput.setBackgroundResource(R.drawable.edit_text);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Accounts without a Facebook id must confirm with their password. Accounts with one
            // only confirm a message.
            if (Utils.isNull(AppController.globals.getMember().getFacebookId())) {
                dialog = new CustomDialog(SettingDeactivateActivity.this,
                        getString(R.string.dialog_title_deactive),
                        dialogContent,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String password = mInput.getText().toString();

                                // An empty password shows the required-field error and returns
                                // without sending anything.
                                if (Utils.isNull(password)) {

                                    mTitlePassword.setVisibility(View.VISIBLE);
                                    mTitlePassword.setTextColor(getResources().getColor(R.color.txt_alert));
                                    mInput.setBackgroundResource(R.drawable.edit_text_alert);
                                    errorSection.setVisibility(View.VISIBLE);
                                    errorText.setText(getString(R.string.error_required_password));
                                    return;
                                }

                                // The typed password goes through Utils.getKeyEnc and is compared
                                // with the member's stored pwd and forgotPwd values. Matching
                                // either one is enough to proceed.
                                String PWD = Utils.getKeyEnc(password);

                                if ((!PWD.equals(AppController.globals.getMember().getPwd()) && (!PWD.equals(AppController.globals.getMember().getForgotPwd())))) {

                                    mTitlePassword.setVisibility(View.VISIBLE);
                                    mTitlePassword.setTextColor(getResources().getColor(R.color.txt_alert));
                                    mInput.setBackgroundResource(R.drawable.edit_text_alert);
                                    errorSection.setVisibility(View.VISIBLE);
                                    errorText.setText(getString(R.string.error_password_not_match));
                                    return;
                                }

                                // The DELETE sends an empty JSON object as its body. The server
                                // identifies the account from the auth header.
                                JSONObject jsonObject = new JSONObject();

                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                                        Request.Method.DELETE,
                                        "https://api.chatservice.example/member/deactive",
                                        jsonObject,
                                        listener,
                                        AppController.coreLogic.getErrorListener()
                                ) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        return AppController.coreLogic.createBasicAuthHeader();
                                    }
                                };
                                // The dialog is not dismissed here. On success, reset finishes the
                                // whole task instead.
                                AppController.getInstance().addToRequestQueue(jsonObjReq);
                            }
                        },
                        getString(R.string.btn_confirm),
                        leftOnClickListener,
                        getString(R.string.btn_cancel));
            } else {
                // In the Facebook-account branch the dialog shows a text message rather than the
                // password view, and confirm sends the request at once.
                dialog = new CustomDialog(SettingDeactivateActivity.this,
                        getString(R.string.dialog_title_deactive),
                        getString(R.string.dialog_message_deactive),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                JSONObject jsonObject = new JSONObject();

                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                                        Request.Method.DELETE,
                                        "https://api.chatservice.example/member/deactive",
                                        jsonObject,
                                        listener,
                                        AppController.coreLogic.getErrorListener()
                                ) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        return AppController.coreLogic.createBasicAuthHeader();
                                    }
                                };

                                AppController.getInstance().addToRequestQueue(jsonObjReq);
                            }
                        },
                        getString(R.string.btn_confirm),
                        leftOnClickListener,
                        getString(R.string.btn_cancel));
            }

            // Both branches assign dialog before this line, so show always acts on the dialog
            // built on this tap.
            dialog.show();
        }
    };

    /**
     * This is the cancel button for both dialog variants. It only closes the dialog and changes no
     * state.
     */
    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    View.OnClickListener rightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JSONObject jsonObject = new JSONObject();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.DELETE,
                    "https://api.chatservice.example/member/deactive",
                    jsonObject,
                    listener,
                    AppController.coreLogic.getErrorListener()
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    };

    /**
     * This handles the DELETE response for both dialog variants. The body is mapped onto
     * RESTResult with Gson.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {

            Log.d("SOME_LOG", "onResponse = " + jsonObject.toString());
            RESTResult resultResult = (new Gson()).fromJson(jsonObject.toString(),
                    RESTResult.class);

            Log.d("SOME_LOG", "resultResult.getSuccess() = " + resultResult.getSuccess());

            // Success is a string comparison with "true". Any other value, such as "false", leaves
            // the user on this screen with nothing shown.
            if (resultResult.getSuccess().equals("true")) {
                reset();
            }
        }
    };

    /**
     * Signs the user out locally in a fixed order. First it clears saved preferences and in-memory
     * globals. Then it logs out of Facebook, but only when a token exists, and unregisters from
     * GCM. Last, it closes the task's activities and starts the splash screen.
     */
    private void reset() {

        AppController.coreLogic.prefClear();
        AppController.globals.reset();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        GCMRegistrar.unregister(getApplicationContext());

        // Finishes this activity and the ones below it in the task that share its affinity, so
        // Back cannot return to signed-in screens.
        finishAffinity();
        ActivityCompat.finishAffinity(this);

        Intent intent = new Intent(
                getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "PARAM_FROM_DEACTIVE" extra set to "Y" marks this launch of SplashActivity as coming
        // from deactivation.
        intent.putExtra("PARAM_FROM_DEACTIVE", "Y");
        startActivity(intent);
    }
}
