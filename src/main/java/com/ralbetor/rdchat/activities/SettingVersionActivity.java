/*
 * Shows the installed version name and code from coreLogic right away, then asks notice/version
 * for the latest release and fills in the second line when the answer arrives. If the request
 * fails, the shared error listener handles it and the latest line keeps its layout text.
 */
package com.ralbetor.rdchat.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.AppVersion;

import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the installed version (name and code) and the latest one from notice/version.
 */
public class SettingVersionActivity extends AppCompatActivity {

    /**
     * A field because the response listener fills it after onCreate returns.
     */
    private TextView tvLatestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "SettingVersionActivity/onCreate");
        setContentView(R.layout.activity_setting_version);
        setTitle(R.string.title_setting_version);

        TextView tvCurrentVersion = (TextView) findViewById(R.id.setting_version_current);
        tvLatestVersion = (TextView) findViewById(R.id.setting_version_latest);

        // Name and code fill the two placeholders of the format string, in that order.
        tvCurrentVersion.setText(getString(R.string.setting_version_current,
                AppController.coreLogic.getVersionName(), AppController.coreLogic.getVersionCode()));

        getLatestVersion();
    }

    private void getLatestVersion() {
        // A GET with no body that still carries the basic auth header.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://api.chatapp.example/notice/version", (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SOME_LOG", "SettingVersionActivity/getLatestVersion/onResponse = " + response.toString());
                        // The whole response body is read as the version object, with no
                        // RESTResult wrapper around it.
                        AppVersion version = new Gson().fromJson(response.toString(), AppVersion.class);
                        tvLatestVersion.setText(getString(R.string.setting_version_latest,
                                version.getVerNm(), version.getVerCd()));
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
