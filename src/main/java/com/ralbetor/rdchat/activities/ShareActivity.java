/*
 * Decides which screen to open when this activity starts. onCreate hands off to checkStep1, which
 * sends visitors with no stored member sequence to the tutorial or login screen and sends everyone
 * else through checkInit. checkInit posts this device's details to the member check endpoint. On
 * success the returned member is stored in the local database and in AppController.globals, and
 * movePage then chooses between the blocked notice, the profile screen and
 * IFCreateAccountActivity. On a request error it falls back to the same tutorial-or-login choice.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Log.d("SOME_LOG", "ShareActivity/onCreate");

		Intent intent = getIntent();
		// The intent's data URI is only logged; nothing below reads it, so routing is the same
		// with or without it.
		Uri uri = intent.getData();
		if (uri != null) {
			Log.d("SOME_LOG", "ShareActivity/onCreate/uri : "
					+ uri.toString());
		}

		checkStep1();
	}

	private void checkStep1() {
		Log.d("SOME_LOG", "ShareActivity/checkStep1");

		// A member sequence of -1 is treated as no registered member, so no server check is made.
		if (AppController.coreLogic.getMemberSeq() == -1) {
			// 미가입자
			String tuturorial_skip = AppController.coreLogic
					.getPref("TUTORIAL_SKIP");

			// An unset TUTORIAL_SKIP preference, as judged by Utils.isNull, shows the tutorial
			// first; any stored value goes straight to login.
			if (Utils.isNull(tuturorial_skip)) {
				Intent intent_tutorial = new Intent(ShareActivity.this,
						TutorialStartActivity.class);
				startActivity(intent_tutorial);
			} else {
				Intent intent_home = new Intent(ShareActivity.this,
						LoginActivity.class);

				startActivity(intent_home);
			}

			// Finishing ends this activity, so pressing Back on the next screen does not return
			// here.
			finish();
		} else {
			// 가입자
			checkInit();
		}
	}

	private void checkInit() {
		Log.d("SOME_LOG", "ShareActivity/checkInit");

		// The request body collects the FCM registration id, device identifiers, build details,
		// phone number and app version code under the keys the check endpoint receives.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("gcm", AppController.globals.getFcmRegID());
            jobj.put("deviceId", AppController.coreLogic.getDeviceID());
            jobj.put("deviceTelecom", AppController.coreLogic.getTelecom());
            jobj.put("deviceLocale", AppController.coreLogic.getLocale());
            jobj.put("deviceManufacturer", Build.MANUFACTURER);
            jobj.put("deviceModel", Build.MODEL);
            jobj.put("deviceVersion", Build.VERSION.RELEASE);
            jobj.put("deviceFingerprint", Build.FINGERPRINT);
            jobj.put("devicePhoneNum", AppController.coreLogic.getPhone());
            jobj.put("versionCode", AppController.coreLogic.getVersionCode());

		} catch (JSONException e) {
			// If a put throws, the exception is only printed, and the request is still sent with
			// the keys added before it.
			e.printStackTrace();
		}

        String url_member_check = "https://api.chat-service.example/member/check";
        Log.d("SOME_LOG", "ShareActivity/checkInit/url : " + url_member_check);
        Log.d("SOME_LOG", "ShareActivity/checkInit/jobj : " + jobj.toString());

        JsonObjectRequest jobr_member_check = new JsonObjectRequest(Request.Method.POST,
                url_member_check, jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "ShareActivity/checkInit/onResponse : " + response.toString());

                            RESTResult result = Utils.getResponse(response);
                            // The result object of the parsed response is turned back into a
                            // string so Gson can map it onto Member.
                            Member member = new Gson().fromJson(result.getResultObject().toString(), Member.class);

                            AppController.dbHelper.saveMember(member);
                            // The member must be set in globals before movePage, which reads it
                            // from there rather than taking it as an argument.
                            AppController.globals.setMember(member);

                            movePage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SOME_LOG", "ShareActivity/checkInit/onErrorResponse : " + error.toString());

                // On any request failure the user is routed exactly as an unregistered visitor is
                // in checkStep1, using the same TUTORIAL_SKIP test.
                String tuturorial_skip = AppController.coreLogic.getPref("TUTORIAL_SKIP");

                if (Utils.isNull(tuturorial_skip)) {
                    Intent intent_tutorial = new Intent(ShareActivity.this,
                            TutorialStartActivity.class);
                    startActivity(intent_tutorial);
                } else {
                    Intent intent_home = new Intent(ShareActivity.this,
                            LoginActivity.class);
                    startActivity(intent_home);
                }

                finish();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every check request carries the basic-auth headers built by coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

		// The request runs asynchronously on the app-wide queue, so this method returns before
		// either listener fires.
		AppController.getInstance().addToRequestQueue(jobr_member_check);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void movePage() {
		Log.d("SOME_LOG", "ShareActivity/movePage");

        Member t_member = AppController.globals.getMember();
        String blockYn = t_member.getBlockYn();

        // Comparing against the literal keeps a null blockYn from throwing and treats it as not
        // blocked.
        if ("Y".equals(blockYn)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.toast_alert_blocked),
                    Toast.LENGTH_LONG).show();
            // A blocked member only sees the toast; no further screen is opened.
            finish();
        } else {
            // Incomplete profile goes to the profile screen
            if(t_member.getAge() == 0 ||
                            Utils.isNull(t_member.getCtryCd()) ||
                            Utils.isNull(t_member.getNinm()) ||
                            Utils.isNull(t_member.getImg())
                    ){
                // An age of 0 or a missing country code, nickname or image counts as incomplete;
                // for example, age 25 with no image still lands on ProfileActivity.
                Intent intent_profile = new Intent(ShareActivity.this,
                        ProfileActivity.class);
                startActivity(intent_profile);
            } else {
                // Only a member with a nonzero age and all three text fields filled reaches
                // IFCreateAccountActivity.
                Intent intent_home = new Intent(ShareActivity.this,
                        IFCreateAccountActivity.class);
                startActivity(intent_home);
            }
            finish();
        }



	}
}
