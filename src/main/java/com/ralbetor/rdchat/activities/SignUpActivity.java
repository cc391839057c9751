/*
 * Creates an account either by email and password or through a Facebook login, then sends the new
 * member to the next screen. The submit button copies the three fields into the email, password
 * and confirmPassword fields, and isValidInputData checks them in a fixed order. If they pass,
 * signUp posts the encoded credentials; on a nonzero member sequence it stores the member in
 * AppController, sets the alarm preferences to "Y" and calls updateDevice, whose success calls
 * movePage. The Facebook path reads the Graph "me" profile, builds a Member and posts it through
 * loginWithFacebook, which also ends in movePage. Text watchers clear the error styling as the
 * user types, and setTextViewHTML turns the links in the privacy text into WebViewActivity
 * launches.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the layout activity_signup. Every server call here goes through AppController's request
 * queue with the basic auth header from coreLogic, and every navigation goes through movePage,
 * which finishes this activity.
 */
public class SignUpActivity extends Activity {

    // Facebook
    private LoginButton fbBtnLogin;
    /**
     * Receives Facebook login results; onActivityResult must forward to it, or the
     * FacebookCallback registered in onCreate is never invoked.
     */
    private CallbackManager callbackManager;

    // UI
    private Button btnSubmit;
    private TextView tvPrivacyPolicy;

    /**
     * Error sections under each field; isValidInputData and the sign-up response make them
     * visible, and the matching TextWatcher hides them again on the next edit.
     */
    private RelativeLayout mEmailErrorLayout;
    private RelativeLayout mPasswordErrorLayout;
    private RelativeLayout mConfirmPasswordErrorLayout;

    private TextView mEmailErrorTextView;
    /**
     * Title labels above each field: visible while the field has text or shows an error, coloured
     * txt_alert on error and hname otherwise.
     */
    private TextView mEmailTitleTextView;

    private TextView mPasswordErrorTextView;
    private TextView mPasswordTitleTextView;

    private TextView mConfirmPasswordErrorTextView;
    private TextView mConfirmPasswordTitleTextView;

    private EditText etEmail;
    private EditText etPassword1;
    private EditText etPassword2;

    //ProgressDialog
    private Dialog mLoadingDialog;

    /**
     * Snapshot of the form taken on each submit click; isValidInputData reads these strings, not
     * the EditTexts, so they must be refreshed before it runs.
     */
    String email = "";
    String password = "";
    String confirmPassword = "";
    String faceBookAcessToken = "";

    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "SignUpActivity/onCreate");
        setContentView(R.layout.activity_signup);


        // Facebook ログインボタン
        fbBtnLogin = (LoginButton) findViewById(R.id.fb_login_button);

        // UI
        btnSubmit = (Button) findViewById(R.id.send_button);

        etEmail = (EditText) findViewById(R.id.email);
        etPassword1 = (EditText) findViewById(R.id.password1);
        etPassword2 = (EditText) findViewById(R.id.password2);

        tvPrivacyPolicy = (TextView) findViewById(R.id.privacy_policy_text);
        // LinkMovementMethod is required for the ClickableSpans built by setTextViewHTML to
        // receive taps; without it the links render but do nothing.
        setTextViewHTML(tvPrivacyPolicy, getResources().getString(R.string.privacy_policy_text));
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setLinkTextColor(getResources().getColor(R.color.default_text));

        mEmailTitleTextView = (TextView) findViewById(R.id.signup_hname_email);
        mPasswordTitleTextView = (TextView) findViewById(R.id.signup_hname_password);
        mConfirmPasswordTitleTextView = (TextView) findViewById(R.id.signup_hname_confirm_password);

        mEmailErrorLayout = (RelativeLayout) findViewById(R.id.signup_email_error_section);
        mPasswordErrorLayout = (RelativeLayout) findViewById(R.id.signup_password_error_section);
        mConfirmPasswordErrorLayout = (RelativeLayout) findViewById(R.id.signup_confirm_password_error_section);

        mEmailErrorTextView = (TextView) findViewById(R.id.signup_email_error_textview);
        mPasswordErrorTextView = (TextView) findViewById(R.id.signup_password_error_textview);
        mConfirmPasswordErrorTextView = (TextView) findViewById(R.id.signup_confirm_password_error_textview);

        // Each watcher resets only its own field's title, error section and background.
        etEmail.addTextChangedListener(signupEmailWatcher);
        etPassword1.addTextChangedListener(signupPasswordWatcher);
        etPassword2.addTextChangedListener(signupConfirmPasswordWatcher);

        etPassword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action is consumed when its id equals R.id.login or IME_NULL (for example a
                // hardware Enter key); any other action returns false so the default editor
                // handling still runs.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The values are copied first because isValidInputData reads the fields; signUp
                // runs only when every check passes.
                email = etEmail.getText().toString();
                password = etPassword1.getText().toString();
                confirmPassword = etPassword2.getText().toString();

                if (isValidInputData()) {
                    signUp();
                }
            }
        });


        // Facebook read permissions
        List<String> permissions = new ArrayList<String>();
        // Read permissions asked for at login; without "email" the profile's email key is absent
        // and the Member is posted without one.
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_birthday");
        permissions.add("user_location");
        fbBtnLogin.setReadPermissions(permissions);

        // Created before registerCallback, and onActivityResult depends on it being non-null.
        callbackManager = CallbackManager.Factory.create();
        // Converts 13dp to pixels for the current screen density; for example, a density of 2.0
        // gives 26.0, cast to 26 px, applied as equal padding on all four sides.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        fbBtnLogin.setPadding(px, px, px, px);
        fbBtnLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {

                // After a successful login, requests the user's own profile with the new access
                // token; onCompleted runs later, when the Graph response arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // A null object means the Graph request failed; the error is
                                    // shown in a toast and nothing is sent to the server.
                                    if (object == null) {
                                        Toast.makeText(getApplicationContext(), "onCompleted = " + response.getError(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Log.d("facebook public_profile", object.toString());

                                    Member joinParam = new Member();

                                    // optString with a null fallback gives null when the profile
                                    // has no email key, so setEmail is skipped and the Member
                                    // keeps its own default.
                                    String email = object.optString("email", null);
                                    // Gender falls back to "" so the equals calls below cannot
                                    // throw; any value other than "male" or "female" leaves the
                                    // Member's gender unset.
                                    String gender = null;
                                    if (object.has("gender")) {
                                        gender = object.getString("gender");
                                    } else {
                                        gender = "";
                                    }
                                    // getString throws JSONException when name or id is missing;
                                    // the catch only prints it, so loginWithFacebook is not called
                                    // in that case.
                                    String name = object.getString("name");
                                    String fbId = object.getString("id");

                                    if (email != null) {
                                        joinParam.setEmail(email.toString());
                                    }
                                    if (gender.equals("male")) {
                                        joinParam.setGender("M");
                                    } else if (gender.equals("female")) {
                                        joinParam.setGender("F");
                                    }
                                    joinParam.setNinm(name);
                                    // The token comes from the login result, not from the Graph
                                    // response.
                                    joinParam.setFacebookToken(loginResult.getAccessToken().getToken());
                                    joinParam.setFacebookId(fbId);

                                    loginWithFacebook(joinParam);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Only the listed fields are returned by the Graph request, so any key read in
                // onCompleted has to appear in this list.
                parameters.putString("fields", "birthday,id,name,email,gender"); // 파라미터에 원하는 정보를 기재합니다.
                request.setParameters(parameters);
                // Runs off the calling thread; the rest of onSuccess returns at once.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

        mLoadingDialog = AppController.coreViews.getProgressDialog(this);
    }

    @Override
    protected void onStart() {
        // Paired with reportActivityStop in onStop so the activity's visible time is reported.
        super.onStart();

        //Google Analytics : reportActivityStart
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login activity's result to the callback manager, which dispatches
        // it to the registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both helpers use mLoadingDialog, which is created at the end of onCreate, so they must not
     * run before that.
     */
    private void onLoadingShow() {
        mLoadingDialog.show();
    }

    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }


    //Facebook Login
    public void loginWithFacebook(Member member) {

        // The Member is serialized with Gson and reparsed into a JSONObject for Volley; if the
        // parse throws, jsonParam stays null and is passed to the request as is.
        Gson gson = new Gson();
        String jsonMember = gson.toJson(member);
        JSONObject jsonParam = null;

        try {
            jsonParam = new JSONObject(jsonMember);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.app.example/member/signup/facebook", jsonParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            // The server wraps the member in "resultObject"; convertModel parses
                            // it with the date layout the server uses.
                            JSONObject memberJobj = response.getJSONObject("resultObject");
                            Member member = convertModel(memberJobj);

                            Log.d("SOME_LOG", "member = " + member.toString());
                            // The sequence goes to coreLogic and the member to globals before
                            // movePage, which reads the member back from globals.
                            AppController.coreLogic.setMemberSeq(member.getMbrSeq());
                            AppController.globals.setMember(member);

                            movePage();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and shown in a long toast; the user stays on this screen.
                VolleyLog.d("SOME_LOG", error.toString());
                Toast.makeText(getApplicationContext(), "onErrorResponse = " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Supplies the shared basic auth header for this request.
                return AppController.coreLogic.createBasicAuthHeader();
            }

        };

        // Queued asynchronously; the listeners above run when the response arrives.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads the member from AppController.globals, so setMember must have been called first. It
     * finishes this activity in every branch, so the sign-up screen does not remain underneath the
     * next one.
     */
    public void movePage() {
        Log.d("SOME_LOG", "movepage");
        Member member = AppController.globals.getMember();


        Log.d("SOME_LOG", "movepage member : " + member.toString());


        // Any gap in the profile sends the user to ProfileActivity. For example, age 0 with a
        // country code, nickname and image all set still goes to ProfileActivity, because the
        // conditions are joined with OR.
        if (member.getAge() == 0 || Utils.isNull(member.getCtryCd()) || Utils.isNull(member.getNinm()) || Utils.isNull(member.getImg()))
        {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else {

            //SELF_MEGAPONE_YN : N 일때 ProfileVoiceAddFormActivity로 보낸다
            if (!Utils.isNull(member.getSelfMegaphoneYN()) && member.getSelfMegaphoneYN().equalsIgnoreCase("N")) {
                Intent intent = new Intent(this, ProfileVoiceAddFormActivity.class);
                // The member's image is passed to the voice form under
                // PARAM_PROFILE_MEGAPHONE_IMAGE.
                intent.putExtra("PARAM_PROFILE_MEGAPHONE_IMAGE", AppController.globals.getMember().getImg());
                startActivity(intent);
            }
            //N이 아닐때는  MainActivity 넘어간다
            else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
        // Removes the sign-up screen from the back stack.
        finish();
    }


    private final Member convertModel(JSONObject jobj) throws JSONException {
        GsonBuilder gsonb = new GsonBuilder();
        // Dates in the JSON must follow this layout, with a literal ".0" after the seconds; Gson
        // uses it for every Date field of Member.
        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss.0");
        Gson gson = gsonb.create();

        // Parses through the string form of the object, so the whole resultObject is mapped onto
        // Member.
        Member mbr = gson.fromJson(jobj.toString(), Member.class);
        return mbr;
    }

    /**
     * Checks run in this order: email missing, password missing, confirmation missing, passwords
     * differ, email format. The first failure styles its field and returns false, so one error
     * shows per click. For example, email "a@b" with passwords "x" and "y" reports the mismatch on
     * the confirmation field, and the email format is never checked.
     */
    public boolean isValidInputData() {

        if (Utils.isNull(email)) {

            mEmailTitleTextView.setVisibility(View.VISIBLE);
            mEmailTitleTextView.setTextColor(getResources().getColor(R.color.txt_alert));

            etEmail.setBackgroundResource(R.drawable.edit_text_alert);

            mEmailErrorTextView.setText(getString(R.string.error_required_email));
            mEmailErrorLayout.setVisibility(View.VISIBLE);

            return false;
        } else if (Utils.isNull(password)) {

            // Styling mirrors the email case: visible title in txt_alert, alert background and a
            // visible error section.
            mPasswordTitleTextView.setVisibility(View.VISIBLE);
            mPasswordTitleTextView.setTextColor(getResources().getColor(R.color.txt_alert));

            etPassword1.setBackgroundResource(R.drawable.edit_text_alert);

            mPasswordErrorTextView.setText(getString(R.string.error_required_password));
            mPasswordErrorLayout.setVisibility(View.VISIBLE);

            return false;
        } else if (Utils.isNull(confirmPassword)) {

            mConfirmPasswordTitleTextView.setVisibility(View.VISIBLE);
            mConfirmPasswordTitleTextView.setTextColor(getResources().getColor(R.color.txt_alert));

            etPassword2.setBackgroundResource(R.drawable.edit_text_alert);

            // The confirmation field reuses the required-password message.
            mConfirmPasswordErrorTextView.setText(getString(R.string.error_required_password));
            mConfirmPasswordErrorLayout.setVisibility(View.VISIBLE);

            return false;
        } else if (!password.equals(confirmPassword)) {

            // The comparison is exact and case-sensitive, and the mismatch is reported on the
            // confirmation field.
            mConfirmPasswordTitleTextView.setVisibility(View.VISIBLE);
            mConfirmPasswordTitleTextView.setTextColor(getResources().getColor(R.color.txt_alert));

            etPassword2.setBackgroundResource(R.drawable.edit_text_alert);

            mConfirmPasswordErrorTextView.setText(getString(R.string.error_check_new_passowrd_re));
            mConfirmPasswordErrorLayout.setVisibility(View.VISIBLE);

            return false;
        } else if (!Utils.isValidEmail(email)) {

            // The email format is checked last, only after both passwords are present and equal.
            mEmailTitleTextView.setVisibility(View.VISIBLE);
            mEmailTitleTextView.setTextColor(getResources().getColor(R.color.txt_alert));

            etEmail.setBackgroundResource(R.drawable.edit_text_alert);

            mEmailErrorTextView.setText(getString(R.string.error_invalid_email));
            mEmailErrorLayout.setVisibility(View.VISIBLE);

            return false;
        }

        return true;
    }

    /**
     * Posts the email and password, each passed through Utils.getKeyEnc, with stage 1. Its local
     * email and password shadow the snapshot fields and are read again from the EditTexts.
     */
    public void signUp() {
        Log.d("SOME_LOG", "SignUpActivity/signUp");

        onLoadingShow();

        // Only the encoded values leave the device; the snapshot fields keep the raw text.
        String email = Utils.getKeyEnc(etEmail.getText().toString());
        String password = Utils.getKeyEnc(etPassword1.getText().toString());

        final JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("email", email);
            jsonParam.put("pwd", password);
            // "stage" is sent as the number 1, not as a string.
            jsonParam.put("stage", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.app.example/member/signup" + "/email";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "SignUpActivity/onResponse = " + response.toString());

                            // This response is mapped onto Member at the top level with a plain
                            // Gson, unlike loginWithFacebook, which reads "resultObject" through
                            // convertModel.
                            Member member = new Gson().fromJson(response.toString(), Member.class);

                            // A member sequence of 0 is shown as an already-registered email on
                            // the email field, and the user stays on this screen.
                            if (member.getMbrSeq() == 0) {

                                mEmailTitleTextView.setVisibility(View.VISIBLE);
                                mEmailTitleTextView.setTextColor(getResources().getColor(R.color.txt_alert));

                                etEmail.setBackgroundResource(R.drawable.edit_text_alert);

                                mEmailErrorTextView.setText(getString(R.string.return_already_signup));
                                mEmailErrorLayout.setVisibility(View.VISIBLE);


                            } else {

                                // Records the completed sign-up analytics event, then stores the
                                // sequence in coreLogic and the member in globals for movePage.
                                AppController.getInstance().sendEvent("sign up", "action:account information to completion", "label:account information to completion");
                                AppController.coreLogic.setMemberSeq(member.getMbrSeq());
                                AppController.globals.setMember(member);

                                Log.d("SOME_LOG", "SignUpActivity/signUp/AppController.globals.getMember() : " + AppController.globals.getMember().toString());

                                // Every alarm preference for the new account starts as "Y".
                                AppController.coreLogic.setPref("PREF_KEY_ALARM", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENTS", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKES", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_MEGAPHONE", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_NUDGES", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_POSTS", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_PUSH", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_SOUND", "Y");
                                AppController.coreLogic.setPref("PREF_KEY_ALARM_VIBRATE", "Y");

                                // Navigation happens only in updateDevice's success listener.
                                updateDevice();
                            }

                            onLoadingHide();

                        } catch (Exception e) {
                            // Exceptions from logging or parsing are only printed.
                            e.printStackTrace();
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(mLoadingDialog)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends the device details with PUT. Only a successful response calls movePage, so a failed
     * device update leaves the user on this screen.
     */
    private void updateDevice() {

        //MEMBER DEVICE
        //deviceId, deviceTelecom, deviceLocale, deviceManufacturer, deviceModel, deviceVersion, deviceFingerprint, devicePhoneNum, versionCode

        onLoadingShow();

        JSONObject jsonParam = new JSONObject();
        try {
            // Values come from coreLogic and android.os.Build; if a put throws, the exception is
            // printed and the fields added so far are still sent.
            jsonParam.put("deviceId", AppController.coreLogic.getDeviceID());
            jsonParam.put("deviceTelecom", AppController.coreLogic.getTelecom());
            jsonParam.put("deviceLocale", AppController.coreLogic.getLocale());
            jsonParam.put("deviceManufacturer", Build.MANUFACTURER);
            jsonParam.put("deviceModel", Build.MODEL);
            jsonParam.put("deviceVersion", Build.VERSION.RELEASE);
            jsonParam.put("deviceFingerprint", Build.FINGERPRINT);
            jsonParam.put("devicePhoneNum", AppController.coreLogic.getPhone());
            jsonParam.put("versionCode", AppController.coreLogic.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest updateDeviceRequest = new JsonObjectRequest(
                Request.Method.PUT, "https://api.app.example/member/device", jsonParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hides the loading dialog before movePage finishes the activity.
                        onLoadingHide();
                        movePage();
                    }
                },

                AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(updateDeviceRequest);
    }

    /**
     * Runs on every edit. It shows the title only while the field is non-empty and undoes the
     * alert styling set by isValidInputData or the sign-up response. For example, typing the first
     * character shows the title; deleting the last one hides it, and INVISIBLE keeps its layout
     * space.
     */
    TextWatcher signupEmailWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                mEmailTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mEmailTitleTextView.setVisibility(View.INVISIBLE);
            }

            mEmailTitleTextView.setTextColor(getResources().getColor(R.color.hname));

            mEmailErrorLayout.setVisibility(View.INVISIBLE);

            etEmail.setBackgroundResource(R.drawable.edit_text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            final Pattern emailPattern = Pattern.compile("^([^@\\s])+[@][^@\\s]+[.][^@\\s]+");
        }
    };

    /**
     * Same reset as the email watcher, applied to the password field's title, error section and
     * background.
     */
    TextWatcher signupPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                mPasswordTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mPasswordTitleTextView.setVisibility(View.INVISIBLE);
            }

            mPasswordTitleTextView.setTextColor(getResources().getColor(R.color.hname));

            mPasswordErrorLayout.setVisibility(View.INVISIBLE);

            etPassword1.setBackgroundResource(R.drawable.edit_text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same reset for the confirmation field, so a mismatch error clears as soon as the user edits
     * it.
     */
    TextWatcher signupConfirmPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                mConfirmPasswordTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mConfirmPasswordTitleTextView.setVisibility(View.INVISIBLE);
            }

            mConfirmPasswordTitleTextView.setTextColor(getResources().getColor(R.color.hname));

            mConfirmPasswordErrorLayout.setVisibility(View.INVISIBLE);

            etPassword2.setBackgroundResource(R.drawable.edit_text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * <pre>
     * 주어진 URLSpan 을 같은 범위의 ClickableSpan 으로 대체합니다.
     * 클릭하면 약관 또는 개인정보처리방침을 WebViewActivity 로 엽니다.
     * </pre>
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags are read before the URLSpan is removed, so the new span covers
        // exactly the same text with the same behaviour at its edges.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SignUpActivity.this, WebViewActivity.class);
                // The link is picked by substring: a URL containing "SOME_SERVICE" opens the terms
                // page and one containing "SOME_PRIVACY" opens the privacy page. Both pages get
                // the current locale and language as query parameters; any other URL opens
                // WebViewActivity with no extras.
                if (span.getURL().indexOf("SOME_SERVICE") > -1) {
                    intent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.setting_item_terms));
                    intent.putExtra("PARAM_WEBVIEW_URL", "https://www.app.example/docs/terms.do?locale=" + AppController.coreLogic.getLocale() + "&lang=" + AppController.coreLogic.getLanguage());
                } else if (span.getURL().indexOf("SOME_PRIVACY") > -1) {
                    intent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.setting_item_policy));
                    intent.putExtra("PARAM_WEBVIEW_URL", "https://www.app.example/docs/privacy.do?locale=" + AppController.coreLogic.getLocale() + "&lang=" + AppController.coreLogic.getLanguage());
                }
                startActivity(intent);
            }
        };
        // The ClickableSpan is attached before the URLSpan is removed, so the text never loses its
        // link range, and a tap no longer also triggers the URLSpan's own handling.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * <pre>
     * URLSpan 을 ClickableSpan 으로 교체하여 클릭할 수 있는 HTML 링크를 만듭니다.
     * 이 메소드는 링크 콘텐츠를 손실하지 않습니다.
     * </pre>
     */
    protected void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml turns anchors into URLSpans; copying into a SpannableStringBuilder makes
        // the spans replaceable.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan over the whole text; each is swapped in place before the builder
        // is set on the TextView.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

}
