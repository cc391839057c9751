/*
 * Checks the e-mail and password fields locally, then posts them encoded with Utils.getKeyEnc to
 * the login endpoint. On a non-zero member sequence it stores the member in coreLogic and globals
 * before routing by profile state. One progress dialog is shown before each request; the success
 * listener dismisses it, and it is handed to the error listener for the failure path. The
 * forgot-password CustomDialog checks the address before posting it. lookUpContactById is static
 * and uses no screen state; it reports one read of the contacts node through OnUserLookUpComplete.
 */
package com.ralbetor.rdchat.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Entry for members without a valid session (after the tutorial, logout or deactivation): e-mail
 * login, the way to SignUpActivity and the forgot-password dialog. Started by SplashActivity with
 * DestinationActivity (the member is known but his onboarding is unfinished), it only routes to
 * that screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * This is the callback for lookUpContactById. Exactly one of the two methods is called per
     * lookup.
     */
    public interface OnUserLookUpComplete {
        void onUserRetrievedSuccess(IChatUser user);

        void onUserRetrievedError(Exception e);
    }

    private EditText etEmail;
    private EditText etPassword;
    private TextView tvError;
    /**
     * It is created once in onCreate and reused by both login and sendTemporaryPassword.
     */
    private Dialog mLoadingDialog;
    /**
     * It is kept as a field so its submit listener can dismiss the dialog it belongs to.
     */
    private CustomDialog mForgotDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "LoginActivity/onCreate");

        String destination = getIntent().getStringExtra("DestinationActivity");
        // Routing needs a stored member. Without one, the normal login form is shown even if
        // DestinationActivity is set.
        if (destination != null && AppController.globals.getMember() != null) {
            Intent intent;
            // Any destination name other than ProfileVoiceAddFormActivity opens ProfileActivity.
            if (destination.equals("ProfileVoiceAddFormActivity")) {
                intent = new Intent(this, ProfileVoiceAddFormActivity.class);
                intent.putExtra("PARAM_PROFILE_MEGAPHONE_IMAGE", getIntent().getStringExtra("PARAM_PROFILE_MEGAPHONE_IMAGE"));
            } else {
                intent = new Intent(this, ProfileActivity.class);
            }
            // The destination name is passed on unchanged to the opened screen.
            intent.putExtra("DestinationActivity", destination);
            startActivity(intent);
            finish();
            // The method returns before setContentView, so nothing is drawn in routing mode.
            return;
        }

        setContentView(R.layout.activity_login);

        etEmail = (EditText) findViewById(R.id.login_email);
        etPassword = (EditText) findViewById(R.id.login_password);
        tvError = (TextView) findViewById(R.id.login_error_textview);
        mLoadingDialog = AppController.coreViews.getProgressDialog(this);

        ((Button) findViewById(R.id.login_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                String password = etPassword.getText().toString();
                // The checks stop at the first failure, so an empty e-mail reports "required"
                // rather than "invalid", and the password is checked only after the e-mail passes.
                if (Utils.isNull(email)) {
                    showError(getString(R.string.error_required_email));
                } else if (!Utils.isValidEmail(email)) {
                    showError(getString(R.string.error_invalid_email));
                } else if (Utils.isNull(password)) {
                    showError(getString(R.string.error_required_password));
                } else {
                    // The password is checked only for presence; no length or format is checked
                    // here.
                    login(email, password);
                }
            }
        });

        ((Button) findViewById(R.id.login_signup_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });

        findViewById(R.id.login_forgot_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    /** The member with that e-mail and password (values encoded as on sign-up); mbrSeq 0 if none. */
    private void login(String email, String password) {
        // Any earlier error is hidden before the new attempt.
        tvError.setVisibility(View.GONE);
        mLoadingDialog.show();
        JSONObject body = new JSONObject();
        try {
            body.put("email", Utils.getKeyEnc(email));
            body.put("pwd", Utils.getKeyEnc(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/member/login/email", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        Member member = new Gson().fromJson(response.toString(), Member.class);
                        if (member.getMbrSeq() == 0) {
                            showError(getString(R.string.error_login_failed));
                            return;
                        }
                        // The sequence goes to coreLogic and the member to globals before routing,
                        // so the next screens can read them.
                        AppController.coreLogic.setMemberSeq(member.getMbrSeq());
                        AppController.globals.setMember(member);
                        movePage(member);
                    }
                }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * A blocked member is stopped as on SplashActivity. Otherwise as after sign-up: an unfinished profile or voice greeting first; a finished member enters
     * through IFCreateAccountActivity, which signs his chat account in.
     */
    private void movePage(Member member) {
        // The block check comes first, so a blocked member reaches no other screen.
        if ("Y".equals(member.getBlockYn())) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_alert_blocked), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent intent;
        // The profile counts as unfinished if age is 0 or the country code, nickname or image is
        // missing. For example, age 25 with no image still goes to ProfileActivity.
        if (member.getAge() == 0 || Utils.isNull(member.getCtryCd()) || Utils.isNull(member.getNinm()) || Utils.isNull(member.getImg())) {
            intent = new Intent(this, ProfileActivity.class);
        } else if ("N".equalsIgnoreCase(member.getSelfMegaphoneYN())) {
            intent = new Intent(this, ProfileVoiceAddFormActivity.class);
            // The image goes under the same extra key that the DestinationActivity routing in
            // onCreate forwards.
            intent.putExtra("PARAM_PROFILE_MEGAPHONE_IMAGE", member.getImg());
        } else {
            intent = new Intent(this, IFCreateAccountActivity.class);
        }
        startActivity(intent);
        // finish keeps Back from returning to the login form after entry.
        finish();
    }

    /** The address of an account: the server mails it a temporary password. */
    private void showForgotPasswordDialog() {
        // The dialog body comes from coreViews, and only its e-mail field is read here.
        View dialogView = AppController.coreViews.getDialogForgotPassword();
        final EditText etForgotEmail = (EditText) dialogView.findViewById(R.id.forgot_pwd_email);
        mForgotDialog = new CustomDialog(this, getString(R.string.dialog_title_forgot_pwd), dialogView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = etForgotEmail.getText().toString();
                        // An invalid address keeps the dialog open so the user can correct it.
                        if (!Utils.isValidEmail(email)) {
                            Toast.makeText(getApplicationContext(), R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The dialog is dismissed before the request so the progress dialog isn't
                        // shown on top of it.
                        mForgotDialog.dismiss();
                        sendTemporaryPassword(email);
                    }
                }, getString(R.string.btn_txt_submit));
        mForgotDialog.show();
    }

    private void sendTemporaryPassword(String email) {
        mLoadingDialog.show();
        JSONObject body = new JSONObject();
        try {
            body.put("email", Utils.getKeyEnc(email));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/member/password/forgot", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        RESTResult result = Utils.getResponse(response);
                        // Only the string "true" counts as sent. Any other value, including null,
                        // shows the unknown-error toast.
                        Toast.makeText(getApplicationContext(), "true".equals(result.getSuccess())
                                ? R.string.toast_forgot_pwd_sent : R.string.error_forgot_pwd_unknown, Toast.LENGTH_LONG).show();
                    }
                }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads the chat contact of a Firebase uid (written at chat sign-up) and hands it back as a
     * chat user.
     */
    public static void lookUpContactById(final String userId, final OnUserLookUpComplete onUserLookUpComplete) {
        // The contact is read once and no listener stays attached, so later changes to it aren't
        // reported.
        ChatManager.getInstance().getAppReference().child("contacts").child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A uid with no contact node reports an error rather than a user with
                        // empty fields.
                        if (!dataSnapshot.exists()) {
                            onUserLookUpComplete.onUserRetrievedError(new Exception("no contact for " + userId));
                            return;
                        }
                        // The display name comes from ChatManager.getContactFullName on the
                        // snapshot. The e-mail is read from the email child and is null when that
                        // child is absent.
                        IChatUser user = new ChatUser(userId, ChatManager.getContactFullName(dataSnapshot));
                        user.setEmail(dataSnapshot.child("email").getValue(String.class));
                        onUserLookUpComplete.onUserRetrievedSuccess(user);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read, such as one denied by database rules, reaches the same
                        // error callback.
                        onUserLookUpComplete.onUserRetrievedError(databaseError.toException());
                    }
                });
    }
}
