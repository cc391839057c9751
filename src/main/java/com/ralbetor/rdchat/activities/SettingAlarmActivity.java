/*
 * Shows a screen of notification setting toggles, loads their state from the server when it opens,
 * and posts the full set back after each tap. onCreate binds the views and creates one shared
 * loading dialog. It then calls getData, whose GET response checks toggles and records each
 * setting as "Y" or "" in AppController.coreLogic prefs. Each toggle's click listener writes its
 * own pref and then calls saveData, which builds a JSON body from all fifteen prefs and POSTs it
 * to the same URL with a basic-auth header. The prefs, not the toggles, are therefore what gets
 * sent. The master alarm toggle also drives showAndHideLayout, which shows or hides the dependent
 * rows and stores the master pref.
 */
package com.ralbetor.rdchat.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Alarm;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beyond view references, the dialog and the back listener, the activity keeps no state of its
 * own. The setting values live in coreLogic prefs, which the GET response handler and the click
 * listeners write and saveData reads.
 */
public class SettingAlarmActivity extends AppCompatActivity {

    /**
     * One progress dialog serves both getData and saveData, so whichever response arrives first
     * dismisses it, even if another request is still pending.
     */
    private Dialog mLoadingDialog;

    /**
     * Row containers that showAndHideLayout shows or hides as one group, following the master
     * toggle. Only eleven are listed; the posts, nudge, push and megaphone toggles have no layout
     * field here, so that method never changes their visibility directly.
     */
    private LinearLayout mLayoutSound, mLayoutVibrate,
                            mLayoutDetail, mLayoutComment,
                            mLayoutCommentComment, mLayoutCommentLike,
                            mLayoutLikes, mLayoutLikeLike,
                            mLayoutLikeComment, mLayoutVotes,
                            mLayoutVoteVote;

    /**
     * One toggle per setting, each tied to one PREF_KEY_ALARM_* pref and one JSON key in saveData.
     * mToggleAlarm is the master switch whose checked state decides whether the rows above are
     * visible.
     */
    private ToggleButton mToggleAlarm, mToggleSound,
                            mToggleVibrate, mToggleComment,
                            mToggleNudge, mTogglePush,
                            mToggleMegaphone, mToggleCommentComment,
                            mToggleCommentLike, mToggleLikes,
                            mToggleLikeLike, mToggleLikeComment,
                            mToggleVotes, mToggleVoteVote,
                            mTogglePosts;

    /***********
     *
     * life cycle methods
     *
     ***********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "SettingAlarmActivity/onCreate");

        // The content view must be set before setLayout runs, since its findViewById lookups
        // search this layout and would otherwise return null.
        setContentView(R.layout.activity_setting_alarm);

        custom_title();
        // setLayout must run before getData and setToggleButtonAction, because both dereference
        // the toggle and layout fields it assigns.
        setLayout();

        // Assigned before getData, which calls onLoadingShow at once and would otherwise
        // dereference a null dialog.
        mLoadingDialog = AppController.coreViews.getProgressDialog(SettingAlarmActivity.this);

        // The GET is asynchronous, so this call returns before any toggle is set and the listeners
        // below are attached first. They are click listeners, so the setChecked calls made later
        // by the response do not fire them and do not trigger saveData.
        getData();
        setToggleButtonAction();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Google Analytics sees when this screen
        // starts and stops.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /***********
     *
     * System Default
     *
     ***********/
    private void custom_title(){
        ActionBar actionbar =  getSupportActionBar();

        actionbar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(SettingAlarmActivity.this);

        // Inflated with a null root, so the layout params on the XML root are not applied; the
        // second setCustomView call below supplies MATCH_PARENT params instead.
        View customView = inflater.inflate(R.layout.view_custom_activity_title, null) ;

        // This first attach gives the custom view a parent, which the next line reads; before it,
        // getParent() would return null.
        actionbar.setCustomView(customView);

        // The cast expects the action bar's container to be a Toolbar. Zeroing its content insets
        // lets the custom title span the full width instead of starting after the default inset.
        Toolbar parent = (Toolbar)customView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        // Set again with explicit params so the custom view fills the bar in both directions.
        actionbar.setCustomView(customView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT)
        );

        LinearLayout ivTitleBack = (LinearLayout)customView.findViewById(R.id.custom_title_back);

        // The listener is an instance field initialised during construction, so it already exists
        // when onCreate reaches this call.
        ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);

        TextView title = (TextView) customView.findViewById(R.id.tv_custom_title_left);
        title.setText(getResources().getString(R.string.title_alarm));
    }

    /**
     * Closes the screen from the custom back button. Nothing is saved here because each toggle tap
     * has already queued its own save.
     */
    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Thin wrappers over the shared dialog. getData and saveData show it before queuing a request,
     * and their response listeners hide it.
     */
    private void onLoadingShow() {

        mLoadingDialog.show();
    }

    private void onLoadingHide() {

        mLoadingDialog.dismiss();
    }

    /***********
     *
     * Custom Methods
     *
     ***********/
    private void getData() {

        onLoadingShow();

        // Same endpoint as saveData. Because the body is null, the Volley request below is sent as
        // a GET, while saveData's non-null body makes its request a POST.
        String url = "https://api.alarmapp.example/member/alarm";

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObj) {

                // get response info
                RESTResult rResult = Utils.getResponse(responseObj);

                // Utils.getResponse wraps the raw reply; when it carries no result object there is
                // nothing to parse, so no toggle or pref changes.
                if ( rResult.getResultObject() != null ) {

                    Gson gson = new Gson();

                    // Written as "Y".equals(getter) below, each test is simply false when a getter
                    // returns null, so no separate null checks are needed.
                    Alarm jsonObj = gson.fromJson(rResult.getResultObject().toString(), Alarm.class);

                    // Guards against fromJson returning null before any getter is called.
                    if ( jsonObj != null ) {
                        // Only a "Y" value checks a toggle and stores "Y". Any other value leaves
                        // the toggle as it was and stores "" as the pref. The same rule holds
                        // for every setting below.
                        if ( "Y".equals(jsonObj.getAlarm()) ) {
                            mToggleAlarm.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM", "");
                        }

                        // For example, a result with alarm "Y" and sound "N" checks mToggleAlarm
                        // and stores "Y". The sound pref becomes "", and mToggleSound keeps
                        // whatever state it already had.
                        if ( "Y".equals(jsonObj.getSound()) ) {
                            mToggleSound.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_SOUND", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_SOUND", "");
                        }

                        if ( "Y".equals(jsonObj.getVibration()) ) {
                            mToggleVibrate.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_VIBRATE", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_VIBRATE", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmPost()) ) {
                            mTogglePosts.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_POSTS", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_POSTS", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmComment()) ) {
                            mToggleComment.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENTS", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENTS", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmNudge()) ) {
                            mToggleNudge.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_NUDGES", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_NUDGES", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmPush()) ) {
                            mTogglePush.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_PUSH", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_PUSH", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmLike()) ) {
                            mToggleLikes.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKES", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKES", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmMegaphone()) ) {
                            mToggleMegaphone.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_MEGAPHONE", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_MEGAPHONE", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmCommentComment()) ) {
                            mToggleCommentComment.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_COMMENT", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_COMMENT", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmCommentLike()) ) {
                            mToggleCommentLike.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_LIKE", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_LIKE", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmLikeComment()) ) {
                            mToggleLikeComment.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_COMMENT", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_COMMENT", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmLikeLike()) ) {
                            mToggleLikeLike.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_LIKE", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_LIKE", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmVotes()) ) {
                            mToggleVotes.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTES", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTES", "");
                        }

                        if ( "Y".equals(jsonObj.getAlarmVoteVote()) ) {
                            mToggleVoteVote.setChecked(true);
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTE_VOTE", "Y");
                        } else {
                            AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTE_VOTE", "");
                        }

                        // Runs after every pref is written. It rewrites PREF_KEY_ALARM from
                        // mToggleAlarm's checked state, so the stored master pref ends up matching
                        // the toggle, and that state then decides whether the dependent rows show.
                        showAndHideLayout();
                    }

                    onLoadingHide();
                }
            }
        };

        // The error listener is handed the loading dialog so the failure path has access to it.
        // Volley calls getHeaders when it sends the request, and the override adds the basic-auth
        // header built by coreLogic.
        JsonObjectRequest request = new JsonObjectRequest(url, null, listener, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Queued on the app-wide Volley queue; this method returns before any response arrives.
        AppController.getInstance().addToRequestQueue(request);
    }

    private void saveData() {

        // Each call sends every setting, not just the one that changed, so the server receives the
        // full current set of prefs.
        onLoadingShow();

        String url = "https://api.alarmapp.example/member/alarm";

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObj) {

                // The response body is not read; a success only dismisses the dialog.
                onLoadingHide();
            }
        };

        // The body is built from prefs rather than toggle states, so each caller must write its
        // pref first. For example, a tap that checks mToggleVibrate stores "Y" under
        // PREF_KEY_ALARM_VIBRATE, and this body then carries "vibration":"Y" alongside the
        // fourteen other stored values.
        JSONObject jObj = new JSONObject();

        // If a put throws, the later keys are skipped and the request below is still sent with the
        // partial body.
        try {
            // make jason object
            jObj.put("alarm", AppController.coreLogic.getPref("PREF_KEY_ALARM"));
            jObj.put("sound", AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND"));
            jObj.put("vibration", AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"));
            jObj.put("alarmPost", AppController.coreLogic.getPref("PREF_KEY_ALARM_POSTS"));
            jObj.put("alarmComment", AppController.coreLogic.getPref("PREF_KEY_ALARM_COMMENTS"));
            jObj.put("alarmNudge", AppController.coreLogic.getPref("PREF_KEY_ALARM_NUDGES"));
            jObj.put("alarmLike", AppController.coreLogic.getPref("PREF_KEY_ALARM_LIKES"));
            jObj.put("alarmPush", AppController.coreLogic.getPref("PREF_KEY_ALARM_PUSH"));
            jObj.put("alarmMegaphone", AppController.coreLogic.getPref("PREF_KEY_ALARM_MEGAPHONE"));
            jObj.put("alarmCommentComment", AppController.coreLogic.getPref("PREF_KEY_ALARM_COMMENT_COMMENT"));
            jObj.put("alarmCommentLike", AppController.coreLogic.getPref("PREF_KEY_ALARM_COMMENT_LIKE"));
            jObj.put("alarmLikeLike", AppController.coreLogic.getPref("PREF_KEY_ALARM_LIKE_LIKE"));
            jObj.put("alarmLikeComment", AppController.coreLogic.getPref("PREF_KEY_ALARM_LIKE_COMMENT"));
            jObj.put("alarmVotes", AppController.coreLogic.getPref("PREF_KEY_ALARM_VOTES"));
            jObj.put("alarmVoteVote", AppController.coreLogic.getPref("PREF_KEY_ALARM_VOTE_VOTE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With a non-null body, Volley sends this as a POST to the same URL the GET used.
        JsonObjectRequest request = new JsonObjectRequest(url, jObj, listener, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads mToggleAlarm, stores PREF_KEY_ALARM as "Y" or "" to match it, and shows or hides the
     * eleven dependent rows. It is used after a server load and on master taps; on a tap, its pref
     * write must come before saveData reads the pref.
     */
    private void showAndHideLayout() {

        if(mToggleAlarm.isChecked()) {
            AppController.coreLogic.setPref("PREF_KEY_ALARM", "Y");

            // show layout
            mLayoutSound.setVisibility(View.VISIBLE);
            mLayoutVibrate.setVisibility(View.VISIBLE);
            mLayoutDetail.setVisibility(View.VISIBLE);
            mLayoutComment.setVisibility(View.VISIBLE);
            mLayoutCommentComment.setVisibility(View.VISIBLE);
            mLayoutCommentLike.setVisibility(View.VISIBLE);
            mLayoutLikes.setVisibility(View.VISIBLE);
            mLayoutLikeComment.setVisibility(View.VISIBLE);
            mLayoutLikeLike.setVisibility(View.VISIBLE);
            mLayoutVotes.setVisibility(View.VISIBLE);
            mLayoutVoteVote.setVisibility(View.VISIBLE);
        } else {
            AppController.coreLogic.setPref("PREF_KEY_ALARM", "");

            // hide layout
            mLayoutSound.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the hidden rows' space in the layout, so the screen's height does
            // not change when the master switch is turned off.
            mLayoutVibrate.setVisibility(View.INVISIBLE);
            mLayoutDetail.setVisibility(View.INVISIBLE);
            mLayoutComment.setVisibility(View.INVISIBLE);
            mLayoutCommentComment.setVisibility(View.INVISIBLE);
            mLayoutCommentLike.setVisibility(View.INVISIBLE);
            mLayoutLikes.setVisibility(View.INVISIBLE);
            mLayoutLikeComment.setVisibility(View.INVISIBLE);
            mLayoutLikeLike.setVisibility(View.INVISIBLE);
            mLayoutVotes.setVisibility(View.INVISIBLE);
            mLayoutVoteVote.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attaches one click listener per toggle. ToggleButton flips its checked state before calling
     * the click listener, so isChecked() inside each handler gives the new state. For example,
     * tapping an unchecked mToggleSound makes isChecked() true, which stores "Y".
     */
    private void setToggleButtonAction() {

        // alarm
        mToggleAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters here: showAndHideLayout writes PREF_KEY_ALARM, and saveData then
                // reads it into the "alarm" key.
                showAndHideLayout();
                saveData();
            }
        });

        // sound
        mToggleSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleSound.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_SOUND", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_SOUND", "");
                }
                // Each handler writes its pref before calling saveData, because saveData takes
                // every value from prefs and would otherwise post the previous state.
                saveData();
            }
        });

        // vibration
        mToggleVibrate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleVibrate.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VIBRATE", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VIBRATE", "");
                }
                saveData();
            }
        });

        // posts
        mTogglePosts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sub-setting handlers change only their own pref; neither the master pref nor the
                // row visibility changes here, since only mToggleAlarm drives those.
                if ( mTogglePosts.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_POSTS", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_POSTS", "");
                }
                saveData();
            }
        });

        // comments
        mToggleComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleComment.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENTS", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENTS", "");
                }
                saveData();
            }
        });

        // nudges
        mToggleNudge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleNudge.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_NUDGES", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_NUDGES", "");
                }
                saveData();
            }
        });

        // likes
        mToggleLikes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleLikes.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKES", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKES", "");
                }
                saveData();
            }
        });

        // push
        mTogglePush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mTogglePush.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_PUSH", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_PUSH", "");
                }
                saveData();
            }
        });

        // megaphone
        mToggleMegaphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleMegaphone.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_MEGAPHONE", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_MEGAPHONE", "");
                }
                saveData();
            }
        });

        // comment  -> comment
        mToggleCommentComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleCommentComment.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_COMMENT", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_COMMENT", "");
                }
                saveData();
            }
        });

        // comment  -> like
        mToggleCommentLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleCommentLike.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_LIKE", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_LIKE", "");
                }
                saveData();
            }
        });

        // like  -> like
        mToggleLikeLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleLikeLike.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_LIKE", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_LIKE", "");
                }
                saveData();
            }
        });

        // like  -> comment
        mToggleLikeComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleLikeComment.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_COMMENT", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_COMMENT", "");
                }
                saveData();
            }
        });

        // votes
        mToggleVotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mToggleVotes.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTES", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTES", "");
                }
                saveData();
            }
        });

        // vote  -> vote
        mToggleVoteVote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Last of the fifteen handlers. To round-trip, a new setting needs a field, a
                // lookup in setLayout, a branch in getData, a handler here and a key in saveData.
                if ( mToggleVoteVote.isChecked() ) {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTE_VOTE", "Y");
                } else {
                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTE_VOTE", "");
                }
                saveData();
            }
        });
    }

    /**
     * Binds every field to its view in activity_setting_alarm. If an id is missing from that
     * layout, findViewById returns null, and the failure only shows later when getData,
     * showAndHideLayout or a listener uses the field.
     */
    private void setLayout() {

        mLayoutSound = (LinearLayout) findViewById(R.id.setting_alarm_sounds_section);
        mLayoutVibrate = (LinearLayout) findViewById(R.id.setting_alarm_vibrate_section);
        mLayoutDetail = (LinearLayout) findViewById(R.id.setting_alarm_detail_section);
        mLayoutComment = (LinearLayout) findViewById(R.id.setting_alarm_comments_section);
        mLayoutCommentComment = (LinearLayout) findViewById(R.id.setting_alarm_comment_comment_section);
        mLayoutCommentLike = (LinearLayout) findViewById(R.id.setting_alarm_comment_like_section);
        mLayoutLikes = (LinearLayout) findViewById(R.id.setting_alarm_likes_section);
        mLayoutLikeLike = (LinearLayout) findViewById(R.id.setting_alarm_like_like_section);
        mLayoutLikeComment = (LinearLayout) findViewById(R.id.setting_alarm_like_comment_section);
        mLayoutVotes = (LinearLayout) findViewById(R.id.setting_alarm_votes_section);
        mLayoutVoteVote = (LinearLayout) findViewById(R.id.setting_alarm_vote_vote_section);

        mToggleAlarm = (ToggleButton) findViewById(R.id.setting_alarm_toggle_alarm);
        mToggleSound = (ToggleButton) findViewById(R.id.setting_alarm_toggle_sounds);
        mToggleVibrate = (ToggleButton) findViewById(R.id.setting_alarm_toggle_vibrate);
        mTogglePosts = (ToggleButton) findViewById(R.id.setting_alarm_toggle_posts);
        mToggleComment = (ToggleButton) findViewById(R.id.setting_alarm_toggle_comments);
        mToggleCommentComment = (ToggleButton) findViewById(R.id.setting_alarm_toggle_comment_comment);
        mToggleCommentLike = (ToggleButton) findViewById(R.id.setting_alarm_toggle_comment_like);
        mToggleNudge = (ToggleButton) findViewById(R.id.setting_alarm_toggle_nudges);
        mToggleLikes = (ToggleButton) findViewById(R.id.setting_alarm_toggle_likes);
        mToggleLikeLike = (ToggleButton) findViewById(R.id.setting_alarm_toggle_like_like);
        mToggleLikeComment = (ToggleButton) findViewById(R.id.setting_alarm_toggle_like_comment);
        mTogglePush = (ToggleButton) findViewById(R.id.setting_alarm_toggle_push);
        mToggleMegaphone = (ToggleButton) findViewById(R.id.setting_alarm_toggle_megaphone);
        mToggleVotes = (ToggleButton) findViewById(R.id.setting_alarm_toggle_votes);
        mToggleVoteVote = (ToggleButton) findViewById(R.id.setting_alarm_toggle_vote_vote);
    }
}
