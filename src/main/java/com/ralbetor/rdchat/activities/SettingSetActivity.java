/*
 * Builds a settings menu screen: onCreate installs a full-width custom action bar with a back
 * control and a title, then wires each menu row to open another settings screen, a web page or the
 * deactivation screen. The logout row opens a confirmation dialog held in the dialog field, and
 * its right listener runs reset. reset clears preferences and global state, signs out of Facebook,
 * push, Firebase and the chat library, closes this task's activities and relaunches
 * SplashActivity. Back press and the title back control both finish with RESULT_OK, and onStart
 * and onStop report the screen's visibility to Google Analytics.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.util.CustomDialog;

import org.chat21.android.core.ChatManager;

public class SettingSetActivity extends AppCompatActivity {
    /**
     * Replaced on each logout tap and read by both dialog listeners, so they always dismiss the
     * most recently shown dialog.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SOME_LOG", "SettingSetActivity/onCreate");

        // 화면 세팅
        setContentView(R.layout.activity_setting_set);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        LayoutInflater customInflater = LayoutInflater.from(this);
        View customActionBarView = customInflater.inflate(R.layout.view_custom_activity_title, null);
        actionbar.setCustomView(customActionBarView);

        // 액션바 양쪽으로 붙이기
        Toolbar parent = (Toolbar) customActionBarView.getParent();
        // The cast assumes the support action bar placed the custom view directly inside a
        // Toolbar; zero content insets let the view reach both edges of the bar.
        parent.setContentInsetsAbsolute(0, 0);

        // 액션바 사이즈 조절
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // The view is set a second time, now with MATCH_PARENT layout params, so it fills the
        // whole bar rather than keeping the default size from the first call.
        actionbar.setCustomView(customActionBarView, layoutParams);

        // Initializes the Facebook SDK so that reset can later read AccessToken and call
        // LoginManager during logout.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // back button 설정
        LinearLayout ivTitleBack = (LinearLayout) customActionBarView.findViewById(R.id.custom_title_back);
        ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);

        // 타이틀(텍스트형) 설정
        TextView tvTitle = (TextView) customActionBarView.findViewById(R.id.tv_custom_title_left);
        tvTitle.setText(getResources().getString(R.string.title_set));

        TextView sSetAccount = (TextView) findViewById(R.id.setting_set_account);
        TextView sSetAlarm = (TextView) findViewById(R.id.setting_set_alarm);
        TextView sSetBlock = (TextView) findViewById(R.id.setting_set_block);
        TextView sSetVersion = (TextView) findViewById(R.id.setting_set_version);
        TextView sSetTerms = (TextView) findViewById(R.id.setting_set_terms);
        TextView sSetPolicy = (TextView) findViewById(R.id.setting_set_policy);
        TextView sSetDeactivated = (TextView) findViewById(R.id.setting_set_deactivated);
        TextView sSetLogout = (TextView) findViewById(R.id.setting_set_logout);

        sSetAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingAccountActivity.class));
            }
        });

        sSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingAlarmActivity.class));
            }
        });

        sSetBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingBlockActivity.class));
            }
        });

        sSetVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SettingVersionActivity.class));
            }
        });

        sSetTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webviewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                webviewIntent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.setting_item_terms));
                // The terms page address gets the locale and language from coreLogic appended as
                // query parameters, concatenated as returned and not URL-encoded.
                webviewIntent.putExtra("PARAM_WEBVIEW_URL", "https://www.chatapp.example/docs/terms.do" +
                        "?locale=" + AppController.coreLogic.getLocale() + "&lang=" + AppController.coreLogic.getLanguage());
                startActivity(webviewIntent);
            }
        });

        sSetPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webviewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                webviewIntent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.setting_item_policy));
                // Built the same way as the terms address, with only the document path and the
                // title string changed.
                webviewIntent.putExtra("PARAM_WEBVIEW_URL", "https://www.chatapp.example/docs/privacy.do"
                        + "?locale=" + AppController.coreLogic.getLocale() + "&lang=" + AppController.coreLogic.getLanguage());
                startActivity(webviewIntent);
            }
        });

        sSetDeactivated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SettingDeactivateActivity.class);
                startActivity(intent);
            }
        });

        sSetLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right listener confirms the logout and runs reset, while the left listener
                // only closes the dialog.
                dialog = new CustomDialog(SettingSetActivity.this, getString(R.string.dialog_title_logout)
                        , getString(R.string.dialog_message_logout), rightOnClickListener, leftOnClickListener);
                dialog.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Analytics sees this screen only while it is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Matches the title back listener, so the caller receives RESULT_OK whichever back control
        // the user uses; the default back handling is not run.
        setResult(RESULT_OK);
        finish();
    }

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_OK);
            finish();
        }
    };

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    View.OnClickListener rightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            reset();
        }
    };

    /**
     * Logs the user out locally and from the external services, then restarts the app at
     * SplashActivity. Facebook logout runs only when a current access token exists.
     */
    private void reset() {
        // prefs
        AppController.coreLogic.prefClear();

        // global 변수들 초기화
        AppController.globals.reset();

        // 기존 소셜 프로파일 삭제
        if (AccessToken.getCurrentAccessToken() != null) LoginManager.getInstance().logOut();

        // push 서버 상태 삭제
        GCMRegistrar.unregister(getApplicationContext());

        // These four onboarding flags are written after prefClear, so they survive the wipe and a
        // returning user skips the tutorial and coach marks; writing them before prefClear would
        // erase them.
        AppController.coreLogic.setPref("TUTORIAL_SKIP",  "Y");
        AppController.coreLogic.setPref("COACH_MARK1", "Y");
        AppController.coreLogic.setPref("COACH_MARK_CHAT", "Y");
        AppController.coreLogic.setPref("COACH_MARK_SETTING", "Y");

        FirebaseAuth.getInstance().signOut();

        ChatManager.getInstance().dispose();

        // Finishes this activity and the activities below it in the task that share its affinity,
        // so no screen from the signed-in session stays on the back stack.
        finishAffinity();
        ActivityCompat.finishAffinity(SettingSetActivity.this);

        // CLEAR_TOP makes the launch reuse an existing SplashActivity in the task if there is one,
        // with any activities above it removed; otherwise a new instance starts the app flow in
        // the signed-out state.
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
