/*
 * Shows a confirmation screen with a single button. Pressing it signs the user out locally: it
 * clears saved preferences and in-memory globals, logs out of Facebook when a token exists,
 * unregisters from GCM, finishes the task's activities and starts SplashActivity with
 * PARAM_FROM_DEACTIVE set to "Y".
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;

public class SettingDeactivateSuccessActivity extends Activity {

    private Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_deactivate_success);

        Log.d("SOME_LOG", "SettingDeactivateSuccessActivity/onCreate");

        mSubmitButton = (Button) findViewById(R.id.setting_submit_button);
        mSubmitButton.setOnClickListener(mSubmitButtonOnClickListener);
        // The Facebook SDK is initialized here so reset can read AccessToken and call
        // LoginManager.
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

    View.OnClickListener mSubmitButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reset();
        }
    };

    private void reset() {

        AppController.coreLogic.prefClear();
        AppController.globals.reset();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        GCMRegistrar.unregister(getApplicationContext());

        // Finishes this activity and those below it in the task that share its affinity, before
        // the splash screen is started.
        finishAffinity();
        ActivityCompat.finishAffinity(this);

        Intent intent = new Intent(
                getApplicationContext(), SplashActivity.class);
        // CLEAR_TOP clears any activities above an existing SplashActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_FROM_DEACTIVE", "Y");
        startActivity(intent);
    }
}
