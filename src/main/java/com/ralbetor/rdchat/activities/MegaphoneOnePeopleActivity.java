/*
 * Shows one megaphone post at a time for the member whose sequence arrives in the launching
 * intent, and lets the viewer skip to the next post, play an attached voice clip, report, hide or
 * block the post, and spend volts to request a chat with its author. A post enters either as a
 * JSON extra parsed in onCreate or through getData's POST. successListener and the listener built
 * by getImageListener then fill the shared views and the mData field. fadeOutAndGetData and
 * fadeOutAndGetPrevData clear the screen when their animation starts and then reload, from the
 * server or from the local history table. Voice playback is a small state machine over
 * mPlayerState, driven by mBtnStartPlayOnClick, with mProgressHandler2 polling the MediaPlayer
 * every 100 ms. Location, gender and age selections are only written to preferences here, and the
 * caller gets chatMbrSeq back with RESULT_OK from the prev button or RESULT_CANCELED from back.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.palette.graphics.Palette;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.models.Megaphone;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.Blur;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularProgressBar;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaPlayer.OnCompletionListener so that onCompletion below is told when the clip
 * prepared in initMediaPlayer ends.
 */
public class MegaphoneOnePeopleActivity extends Activity implements MediaPlayer.OnCompletionListener {

    private FrameLayout mMegaphoneLayout;
    private TextView mText;
    private LinearLayout mVoiceArea;
    private ImageView mVoiceLine;
    private ImageButton mVoice;
    private ProgressBar mVoiceProgress;
    private TextView mVoiceStartTime;
    private TextView mVoiceEndTime;
    private TextView mChatVoltCount;
    private TextView mNicknameView;
    private TextView mLocationView;
    private ImageView mImageView;
    private ImageView mImageViewOver;
    private ImageView mMemberVip;
    private TextView mMemberVoltCount;
    private ImageButton mOptionButton;
    private ImageView mOptionButtonLine;
    private ImageButton mPrevButton;
    private ImageButton mSkipButton;
    private ImageButton mChatButton;
    private ImageButton mLocationLocalButton;
    private ImageButton mLocationOverseasButton;
    private ImageButton mGenderMaleButton;
    private ImageButton mGenderFemaleButton;
    private ImageButton mAgeSearchButton;
    /**
     * Progress dialog from coreViews that onLoadingShow and onLoadingHide toggle. It must be
     * assigned in onCreate before the first of those calls.
     */
    private Dialog mLoadingDialog;

    /**
     * Shared by the report, hide and block confirmations and by alert(), and each of them
     * reassigns it. The response listeners that call dialog.dismiss() therefore close whichever of
     * these dialogs was built last.
     */
    private CustomDialog dialog;
    /**
     * Holds either the chat-request dialog or the age-search dialog, whichever was opened last.
     * onStop dismisses it, and consumeChatVolt dismisses it after a successful volt spend.
     */
    private CustomDialog customDialog;
    private CustomDialog reviewAppDialog;
    private CustomDialog voltUseFailDialog;

    /**
     * Built inside getItemData's response, so it stays null until the item list has arrived.
     * buyVipPremium and the shop branch of onActivityResult use it.
     */
    private CustomDialog vipTicketPurchaseDialog;
    /**
     * Set to this in onCreate so anonymous listeners can pass the activity as a Context.
     */
    private Activity mActivity;
    CustomDialog chatDialog;

    // Volley
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * The post on screen. It is replaced by each successful load, by the intent extra in onCreate
     * and by getPrevData. Most listeners read it without a null check, so they rely on a post
     * having loaded.
     */
    private Megaphone mData;
    /**
     * Rebuilt on each showOptionDialog call. The report, hide and block listeners dismiss it
     * first, so they assume the menu was shown.
     */
    private CustomDialog optionDialog;

    /**
     * Becomes 1 on the first skip and stays there. While it is 0 the loaders do not run fadeIn, so
     * the first post appears without the fade animation.
     */
    private int index = 0;
    /**
     * Counts skips toward a full-screen advertisement. Starting at 1, the tenth skip makes it 11,
     * which exceeds 10, so showFullScreenAd is set and the count resets to 0. After that, eleven
     * more skips are needed.
     */
    int skipCount = 1;
    /**
     * Refreshed by newRandomNumber in onCreate and each time the skip counter rolls over.
     */
    int randomNumber = 0;
    /**
     * Reset to false at the start of every skip and set only when skipCount rolls over, so it
     * lasts for a single click.
     */
    boolean showFullScreenAd = false;
    /**
     * Set when the user leaves the app from the interstitial in onAdLeftApplication. While it is
     * true the skip listener does nothing.
     */
    boolean isAdView = false;

    /**
     * Backward history steps still allowed. Each successful load adds one, capped at 3, and
     * getPrevData subtracts one, so at most three consecutive backward steps are possible before
     * fadeOutAndGetPrevData refuses.
     */
    int backCount = 3;

    /**
     * Interstitial advertisement prepared in onCreate and reloaded each time it is closed;
     * displayInterstitial shows it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Created lazily by initMediaPlayer and reused through reset() for every later voice post.
     */
    private MediaPlayer mPlayer = null;

    // Recording 중 의미하는 상태값
    private static final int REC_STOP   = 0;

    // Player 상태에 대한 의미하는 상태값
    private static final int PLAY_STOP  = 0;
    /**
     * Playback states for mPlayerState. PLAY_STOP, 0, is also the initial value.
     */
    private static final int PLAYING    = 1;
    private static final int PLAY_PAUSE = 2;

    /**
     * Local history key of the post on screen. saveMegaphoneHistory returns it after each load,
     * and getPrevData looks this key up and then moves it to the loaded record's own sequence.
     */
    int historySeq;

    /**
     * Clip length in milliseconds from MediaPlayer.getDuration. It serves as the progress bar
     * maximum and the final value the poller shows.
     */
    int VoiceMaxPoint;

    /**
     * Current state read by mBtnStartPlayOnClick and updateUI. onCompletion and both fade-out
     * loaders reset it to PLAY_STOP.
     */
    private int mPlayerState = PLAY_STOP;

    /**
     * Member sequence taken from the launching intent. getData sends it as regMbrSeq, and it is
     * handed back in the result intent.
     */
    String chatMbrSeq = "";

    /**
     * Error callback for the chat-existence check, the item list, the purchase confirmation, the
     * review reward and the chat volt spend. It only logs and shows a fixed toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/errorListener/onErrorResponse");
            Toast.makeText(getApplicationContext(), "Failure payment", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only logs each CircularProgressBar animation callback.
     */
    CircularProgressBar.ProgressAnimationListener circleAnimListener = new CircularProgressBar.ProgressAnimationListener() {
        @Override
        public void onAnimationStart() {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/circleAnimListener/onAnimationStart");
        }

        @Override
        public void onAnimationProgress(int progress) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/circleAnimListener/onAnimationProgress");
        }

        @Override
        public void onAnimationFinish() {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/circleAnimListener/onAnimationFinish");
        }
    };

    /**
     * Thank-you dialog shown after a report succeeds; its OK button loads the next post.
     */
    private CustomDialog secondDialog;

    /**
     * Returns a bare instance and does not read the section number. An activity built this way is
     * not attached to the system unless it is started through an Intent.
     */
    public static MegaphoneOnePeopleActivity newInstance(int sectionNumber) {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/newInstance");
        return new MegaphoneOnePeopleActivity();
    }

    /**
     * Android needs a public no-argument constructor to create the activity; this one only logs.
     */
    public MegaphoneOnePeopleActivity() {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/MegaphoneOnePeopleActivity");
    }

    /**
     * Opens the report form. It closes the option menu, takes a fresh report view from coreViews
     * with its error section hidden, and wraps the view in a dialog whose submit button posts the
     * chosen reason.
     */
    View.OnClickListener reportButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/reportButtonOnClickListener");

            optionDialog.dismiss();

            View dlgView = AppController.coreViews.getDialogMegaphoneReport();
            final Spinner spinner = (Spinner) dlgView.findViewById(R.id.dialog_report_spinner);

            RelativeLayout layout = (RelativeLayout) dlgView.findViewById(R.id.dialog_report_error_section);
            layout.setVisibility(View.INVISIBLE);

            dialog = new CustomDialog(
                    mActivity,
                    getString(R.string.dialog_title_report),
                    dlgView,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The spinner's selected item id is sent as the report kind kd, and
                            // its selected item, cast to String, as the memo. The cast assumes the
                            // spinner's adapter holds strings.
                            long kd = spinner.getSelectedItemId();
                            String memo = (String) spinner.getSelectedItem();

                            // A JSONException is only printed, and the request is still sent with
                            // whatever fields were added.
                            JSONObject params = new JSONObject();
                            try {
                                params.put("bbsSeq", mData.getBbsSeq());
                                params.put("kd", kd);
                                params.put("memo", memo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Volley's JsonObjectRequest with a body and no method argument issues
                            // a POST. The response goes to optionReportListener and errors go to
                            // the shared coreLogic listener.
                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                                    "https://api.chatapp.example/megaphone/report",
                                    params,
                                    optionReportListener,
                                    AppController.coreLogic.getErrorListener()){
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    // Every request in this class overrides getHeaders to attach
                                    // the basic-auth header built by coreLogic.
                                    return AppController.coreLogic.createBasicAuthHeader();
                                }
                            };
                            AppController.getInstance().addToRequestQueue(jsObjRequest);
                        }
                    },
                    getString(R.string.btn_txt_submit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();

        }
    };

    /**
     * Hide confirmation. The confirm button posts only bbsSeq and hands the response to
     * optionHideListener; the second button only closes the dialog.
     */
    View.OnClickListener hideButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/hideButtonOnClickListener");

            optionDialog.dismiss();

            dialog = new CustomDialog(
                    mActivity,
                    getString(R.string.dialog_title_hide),
                    getString(R.string.dialog_message_hide),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            JSONObject params = new JSONObject();
                            try {
                                params.put("bbsSeq", mData.getBbsSeq());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                                    "https://api.chatapp.example/megaphone/hide",
                                    params,
                                    optionHideListener,
                                    AppController.coreLogic.getErrorListener()){
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    return AppController.coreLogic.createBasicAuthHeader();
                                }
                            };
                            AppController.getInstance().addToRequestQueue(jsObjRequest);
                        }
                    },
                    getString(R.string.dialog_button_hide),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    };

    /**
     * Block confirmation built like the hide one. Its POST carries only bbsSeq, and the response
     * goes to optionBlockListener.
     */
    View.OnClickListener blockButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/blockButtonOnClickListener/onClick");

            optionDialog.dismiss();

            dialog = new CustomDialog(
                    mActivity,
                    getString(R.string.dialog_title_block),
                    getString(R.string.dialog_message_block),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            JSONObject params = new JSONObject();
                            try {
                                params.put("bbsSeq", mData.getBbsSeq());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                                    "https://api.chatapp.example/megaphone/block",
                                    params,
                                    optionBlockListener,
                                    AppController.coreLogic.getErrorListener()){
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    return AppController.coreLogic.createBasicAuthHeader();
                                }
                            };
                            AppController.getInstance().addToRequestQueue(jsObjRequest);
                        }
                    },
                    getString(R.string.dialog_button_block),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    };

    /**
     * Runs for any successful HTTP response without checking the body. It closes the confirmation,
     * fades the current post out and requests the next one through fadeOutAndGetData.
     */
    Response.Listener<JSONObject> optionBlockListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/optionBlockListener/onResponse");

            dialog.dismiss();
            fadeOutAndGetData();
            Toast.makeText(mActivity, getString(R.string.toast_success_block), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Same handling as the block response, with the hide toast.
     */
    Response.Listener<JSONObject> optionHideListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/optionHideListener/onResponse");

            dialog.dismiss();
            fadeOutAndGetData();
            Toast.makeText(mActivity, getString(R.string.toast_success_hide), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * After a report, the confirmation closes and a thank-you dialog appears. Only its OK button
     * calls getData, so the next post loads without the fade-out animation.
     */
    Response.Listener<JSONObject> optionReportListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/optionReportListener/onResponse");

            dialog.dismiss();
            secondDialog = new CustomDialog(
                    mActivity,
                    getString(R.string.dialog_title_thankyou),
                    getString(R.string.dialog_message_report_success),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getData();
                            secondDialog.dismiss();
                        }
                    },
                    getString(R.string.btn_ok)
            );
            secondDialog.show();

        }
    };

    /**
     * Chat button. Own posts are refused. Otherwise a GET asks whether a chat with the post's
     * author already exists: if so, the chat screen opens and this activity finishes, and if not,
     * the volt-spending dialog opens.
     */
    View.OnClickListener chatOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/chatOnClickListener/onClick");

            // Compares the author sequence with the signed-in member's. The option button uses the
            // same guard.
            if(mData.getRegMbrSeq() == AppController.globals.getMember().getMbrSeq()){
                Toast.makeText(mActivity, R.string.toast_megaphone_my_contents, Toast.LENGTH_LONG).show();
                return;
            }

            AppController appController = AppController.getInstance();
            appController.sendEvent(
                    "chat",
                    "action:click to a chat button",
                    "label:click to a chat button"
            );

            // 채팅신청 코드 API 호출
            String url = MessageFormat.format("https://api.chatapp.example/member/chat/exist/{0,number,#}",
                    Integer.valueOf(mData.getRegMbrSeq()));

            // The explicit null body keeps this request a GET. The author sequence was formatted
            // with pattern #, so 12345 becomes 12345 with no grouping separator.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest( Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            RESTResult result = Utils.getResponse(response);

                            // The author's country code is saved locally before the result is
                            // checked, so it is recorded even when no chat exists yet.
                            AppController.dbHelper.saveLocation(mData.getRegMbrSeq(), mData.getCtryCd());
                            // success is compared with the string true. Any other value, false
                            // included, leads to the volt dialog.
                            if(result.getSuccess().equals("true")) {
                                // 채팅방 진입
                                IFConversationActivity.moveToChat(MegaphoneOnePeopleActivity.this);

                                appController.sendEvent(
                                        "chat",
                                        "action:chat request completion",
                                        "label:chat request completion"
                                );
                                finish();

                            } else {
                                getDialogChatRequest();
                            }
                        }
                    }, errorListener){
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsObjRequest);

        }
    };

    /**
     * Local-location toggle. The tapped button flips; if it ends up selected, the overseas button
     * is cleared and value becomes L. The pref then stores B when both are selected, an empty
     * string when neither is, and value otherwise. Example: with neither selected, a tap selects
     * local and stores L, and a second tap clears it and stores the empty string.
     */
    View.OnClickListener locationLocalOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/locationLocalOnClickListener/onClick");

            // The loading dialog only brackets the synchronous preference write below.
            onLoadingShow();

            mLocationLocalButton.setSelected(!mLocationLocalButton.isSelected());

            String value = "";
            if(mLocationLocalButton.isSelected()) {
                mLocationOverseasButton.setSelected(false);
                value = "L";
            }

            if(mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
            }else if(!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
            }else{
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", value);
            }
            onLoadingHide();
        }
    };

    /**
     * Mirror of the local listener. Its value is O, and it clears the local button when it becomes
     * selected.
     */
    View.OnClickListener locationOverseasOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/locationOverseasOnClickListener/onClick");

            onLoadingShow();

            mLocationOverseasButton.setSelected(!mLocationOverseasButton.isSelected());

            String value = "";
            if(mLocationOverseasButton.isSelected()) {
                mLocationLocalButton.setSelected(false);
                value = "O";
            }

            if(mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
            }else if(!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
            }else{
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", value);
            }

            onLoadingHide();
        }
    };

    /**
     * Same toggle rules for gender under PREF_KEY_MEGAPHONE_GENDER, with M as this button's value.
     */
    View.OnClickListener genderMaleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/genderMaleOnClickListener/onClick");

            onLoadingShow();

            mGenderMaleButton.setSelected(!mGenderMaleButton.isSelected());

            String value = "";
            if(mGenderMaleButton.isSelected()) {
                mGenderFemaleButton.setSelected(false);
                value = "M";
            }

            if(mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
            }else if(!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
            }else{
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", value);
            }

            onLoadingHide();
        }
    };

    /**
     * Female counterpart storing F. It clears the male button when it becomes selected.
     */
    View.OnClickListener genderFemaleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLoadingShow();

            mGenderFemaleButton.setSelected(!mGenderFemaleButton.isSelected());

            String value = "";
            if(mGenderFemaleButton.isSelected()) {
                mGenderMaleButton.setSelected(false);
                value = "F";
            }

            if(mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
            }else if(!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
            }else{
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", value);
            }

            onLoadingHide();
        }
    };

    /**
     * Skip button, which does nothing once isAdView is set. Non-premium members with remaining ad
     * time above 0 are checked against a stored end time: if time is still left they go to
     * AdvertisingActivity without moving on. In every other case the skip counter advances, then
     * either the full-screen advertisement opens or the next post loads, followed by an analytics
     * event.
     */
    View.OnClickListener skipButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Records that a skip has happened, so later loads run fadeIn.
            index = 1;

            showFullScreenAd = false;

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/skipButtonOnClickListener");

            if(isAdView == false) {

                Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1000 ");

                // Members whose premium flag is Y, in any letter case, bypass the ad-time check
                // and use the counting branch below.
                if(!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())
                        && AppController.coreLogic.getPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME") > 0) {

                    Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1100 ");

                    int current_seconds = 0;
                    try {
                        // With no stored end time, the remaining-time pref is zeroed and the skip
                        // counts as normal.
                        if (Utils.isNull(AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_END_TIME"))) {
                            AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", 0);
                            skipCount = skipCount + 1;

                            if (skipCount > 10) {
                                newRandomNumber();
                                skipCount = 0;
                                showFullScreenAd = true;
                            }

                            // Opening AdvertisingActivity takes the place of loading, so the next
                            // post is not fetched on this click.
                            if (!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())
                                    && showFullScreenAd) {
                                Intent intent = new Intent(mActivity, AdvertisingActivity.class);
                                startActivity(intent);
                            } else {
                                fadeOutAndGetData();
                            }

                            // GA Tracking
                            AppController.getInstance().sendEvent(
                                    "megaphone",
                                    "action:megaphone skip",
                                    "lavel:megaphone skip"
                            );
                        } else {
                            // Seconds left until the stored end time, read by Long.parseLong as
                            // epoch milliseconds. Integer division truncates, so an end 45,900 ms
                            // ahead gives 45. A non-numeric value throws, is caught below, and
                            // leaves the click without effect.
                            current_seconds = (int) ((Long.parseLong(AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_END_TIME")) - System.currentTimeMillis()) / (1000));

                            // While time is left, it is stored back as the remaining seconds and
                            // the advertisement screen opens without counting the skip.
                            if (current_seconds > 0) {
                                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", current_seconds);

                                Intent intent = new Intent(mActivity, AdvertisingActivity.class);
                                startActivity(intent);
                            } else {
                                // Once the end time has passed, the remaining time is cleared and
                                // the skip counts as normal.
                                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", 0);
                                skipCount = skipCount + 1;

                                if (skipCount > 10) {
                                    newRandomNumber();
                                    skipCount = 0;
                                    showFullScreenAd = true;
                                }

                                if (!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())
                                        && showFullScreenAd) {
                                    Intent intent = new Intent(mActivity, AdvertisingActivity.class);
                                    startActivity(intent);
                                } else {
                                    fadeOutAndGetData();
                                }


                                // GA Tracking
                                AppController appController = AppController.getInstance();
                                appController.sendEvent(
                                        "megaphone",
                                        "action:megaphone skip",
                                        "lavel:megaphone skip"
                                );
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                } else {
                    Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1200 ");
                    // Counting path for premium members and for members with no remaining ad time.
                    skipCount = skipCount + 1;

                    if (skipCount > 10) {
                        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1210 ");
                        newRandomNumber();
                        skipCount = 0;
                        showFullScreenAd = true;
                    }

                    Log.d("SOME_LOG","MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1300 ");
                    // Even after the counter rolls over, a premium member still gets the next
                    // post. The advertisement needs both a premium flag other than Y and
                    // showFullScreenAd.
                    if(!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())
                            && showFullScreenAd) {

                        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1310 ");

                        Intent intent = new Intent(mActivity, AdvertisingActivity.class);
                        startActivity(intent);
                    } else {

                        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/skipButtonOnClickListener" + " - 1320 ");

                        fadeOutAndGetData();
                    }


                    // GA Tracking
                    AppController appController = AppController.getInstance();
                    appController.sendEvent(
                            "megaphone",
                            "action:megaphone skip",
                            "lavel:megaphone skip"
                    );
                }
            }
        }
    };

    /**
     * Option button, shared with its divider line. It refuses the member's own posts and otherwise
     * opens the report, block and hide menu.
     */
    View.OnClickListener optionButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/optionButtonOnClickListener/onClick");

            if(mData.getRegMbrSeq() == AppController.globals.getMember().getMbrSeq()){
                Toast.makeText(mActivity, R.string.toast_megaphone_my_contents, Toast.LENGTH_LONG).show();
                return;
            }

            showOptionDialog();
        }
    };

    /**
     * Play or pause handler shared by the voice line image and the voice button. It advances the
     * playback state machine in mBtnStartPlayOnClick.
     */
    View.OnClickListener voiceButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/voiceButtonOnClickListener/onClick");

            AppController.globals.getMember();
            mBtnStartPlayOnClick();

        }
    };

    /**
     * Response to getData. A non-null result object becomes mData through Gson and fills the text,
     * nickname, location, post image and presence badge; the post is recorded in local history and
     * backCount rises. A null result shows no new post and disables the option and chat buttons.
     * The loading dialog closes in both cases.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/successListener/onResponse");

            RESTResult result = Utils.getResponse(response);

            if (result.getResultObject() != null) {

                Gson gson = new Gson();
                // Gson maps the result JSON onto Megaphone fields by name. Fields absent from the
                // JSON keep their Java defaults.
                mData = gson.fromJson(
                        result.getResultObject().toString(),
                        Megaphone.class);
                mText.setText(mData.getCont());

                mNicknameView.setText(mData.getNinm());
                mNicknameView.setVisibility(View.VISIBLE);

                mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
                mLocationView.setVisibility(View.VISIBLE);

                // A post without an image gets the placeholder square at once. With an image, the
                // view is filled later by getImageListener, which also runs fadeIn and prepares
                // the voice player.
                if( Utils.isNull(mData.getImg()) ) {
                    mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));

                    if(index == 1) {
                        fadeIn();
                    }
                } else {
                    // ctg2 picks the image folder. No value means a megaphone upload, and self
                    // means the author's profile picture. Any other value loads no image.
                    if(Utils.isNull(mData.getCtg2())) {
                        imageLoader.get(
                                "https://chatapp.example/files/megaphone/" + mData.getImg(),
                                getImageListener(mImageView));
                    } else if("self".equals(mData.getCtg2())) {
                        imageLoader.get(
                                "https://chatapp.example/files/profile/" + mData.getImg(),
                                getImageListener(mImageView));
                    }
                }

                String imgUrl;
                // Presence decides between the online and offline badge, which is drawn rounded to
                // the left of the nickname.
                if( mData.isPresence() ) {
                    imgUrl = "https://chatapp.example/files/openfire/online.png";
                } else {
                    imgUrl = "https://chatapp.example/files/openfire/offline.png";
                }

                imageLoader.get(imgUrl,new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley first calls back with a null bitmap when the image is not cached
                        // yet, so the badge is set only on a call that carries a bitmap.
                        if (response.getBitmap() != null) {

                            RoundedAvatarDrawable roundedImg = new RoundedAvatarDrawable( response.getBitmap());
                            mNicknameView.setCompoundDrawablesWithIntrinsicBounds(roundedImg, null, null, null);
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                mOptionButton.setClickable(true);
                mChatButton.setClickable(true);

                // Saving the post returns its history key, which getPrevData later starts from.
                historySeq = AppController.dbHelper.saveMegaphoneHistory(mData);

                // 이전 장수 갱신
                backCount = backCount + 1;
                // Example: after three back steps backCount is 0, and the next successful load
                // raises it to 1. A load at 3 stays at 3.
                if(backCount > 3){
                    backCount = 3;
                }

            } else {

                // With an empty result, the image is still faded back in after a skip, so the
                // placeholder stays visible.
                if(index == 1) {
                    fadeIn();
                }

                // With no post to act on, the option and chat buttons stop responding to clicks.
                mOptionButton.setClickable(false);
                mChatButton.setClickable(false);
            }

            onLoadingHide();
        }
    };

    /**
     * Handler whose handleMessage only logs. displayInterstitial uses it just to post a delayed
     * Runnable.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/mHandler/handleMessage");

            super.handleMessage(msg);
        }
    };

    /**
     * Progress poller for voice playback. Each message updates the elapsed-time label and the
     * progress bar from the player position, then reschedules itself every 100 ms while the player
     * is playing. Once mPlayerState is PLAY_STOP, the bar is set to the clip length.
     */
    Handler mProgressHandler2 = new Handler() {
        public void handleMessage(Message msg) {

            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/mProgressHandler2/handleMessage");

            // Nothing can be read before initMediaPlayer has created the player.
            if (mPlayer == null)
                return;

            String startStrTime;

            // Whole seconds elapsed. A position of 4,300 ms becomes 4, and the label reads 00:04.
            int startTime = (mPlayer.getCurrentPosition() / 1000);

            if (startTime < 10) {
                startStrTime = "0" + startTime;
            } else {
                startStrTime = "10";
            }

            mVoiceStartTime.setText("00:" + startStrTime);
            mVoiceProgress.setProgress(mPlayer.getCurrentPosition());

            // 재생 상태면 지속적으로 타임바를 업데이트해준다.
            // 논 블러킹을 이용하여 딜레이를 이용해 횟수를 조절
            try {
                // isPlaying throws IllegalStateException on an uninitialized or released player.
                // The empty catch swallows it, and polling stops because no new message is queued.
                if (mPlayer.isPlaying()) {
                    // 0.1 초후에 호출한다.
                    mProgressHandler2.sendEmptyMessageDelayed(0, 100);
                }

                // After onCompletion sets PLAY_STOP, this last pass fills the bar to
                // VoiceMaxPoint.
                if (mPlayerState == PLAY_STOP) {
                    mVoiceProgress.setProgress(VoiceMaxPoint);
                }
            }
            catch (Exception e) {

            }
        }
    };



    /**
     * Builds the screen. It reads chatMbrSeq, loads an interstitial, reports the screen view,
     * binds the views and restores the location, gender and age button states from preferences. It
     * then wires the listeners and either shows the post passed as JSON in PARAM_MEGAPHONE_DATA or
     * fetches one with getData. Last, it requests the purchasable item list and shows the chat
     * cost.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_megaphone_one_people);

        mActivity = this;
        // Null when the launching intent lacks this extra.
        chatMbrSeq = getIntent().getStringExtra("chatMbrSeq");

        // prepare an interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Closing the ad requests a new one, so another interstitial is ready. Leaving the app
        // from the ad sets isAdView, which disables the skip button.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                // load another ad on close for future interstitial ad display
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                isAdView = true;
            }

        });
        interstitialAd.loadAd(adRequest);


        // Initial random value, refreshed each time the skip counter rolls over.
        newRandomNumber();

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        // Records a screen view named after this class through the analytics tracker owned by the
        // application object.
        Tracker mTracker = application.getTracker();

        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // If the field initializer left imageLoader null, it is fetched again from AppController's
        // Volley image loader.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }

        mMegaphoneLayout = (FrameLayout) findViewById(R.id.main_megaphone_section);

        mText = (TextView) findViewById(R.id.main_megaphone_text);
        mVoiceArea = ((LinearLayout) findViewById(R.id.main_megaphone_voice_area));
        mVoiceLine = ((ImageView) findViewById(R.id.main_megaphone_voice_line));
        mVoice = ((ImageButton) findViewById(R.id.main_megaphone_voice));
        mVoiceProgress = ((ProgressBar) findViewById(R.id.main_megaphone_voice_progress));
        mVoiceStartTime = ((TextView) findViewById(R.id.main_megaphone_voice_start_time));
        mVoiceEndTime = ((TextView) findViewById(R.id.main_megaphone_voice_end_time));
        mNicknameView = ((TextView) findViewById(R.id.main_megaphone_nickname_view));
        mLocationView = ((TextView) findViewById(R.id.main_megaphone_location_view));
        mImageView = (ImageView) findViewById(R.id.main_megaphone_image_inner);
        mImageViewOver = (ImageView) findViewById(R.id.main_megaphone_image_over);
        mOptionButtonLine = ((ImageView) findViewById(R.id.main_megaphone_option_line));
        mOptionButton = ((ImageButton) findViewById(R.id.main_megaphone_option));
        mPrevButton = ((ImageButton) findViewById(R.id.main_megaphone_prev_button));
        mSkipButton = (ImageButton) findViewById(R.id.main_megaphone_skip_button);
        mChatButton = (ImageButton) findViewById(R.id.main_megaphone_chat_button);
        mChatVoltCount = ((TextView) findViewById(R.id.main_megaphone_chat_volt_consume_count));

        mLocationLocalButton = (ImageButton) findViewById(R.id.location_local_button);
        mLocationOverseasButton = (ImageButton) findViewById(R.id.location_overseas_button);
        mGenderMaleButton = (ImageButton) findViewById(R.id.gender_male_button);
        mGenderFemaleButton = (ImageButton) findViewById(R.id.gender_female_button);
        mAgeSearchButton = (ImageButton) findViewById(R.id.age_search_button);

        // Stored codes: B selects both buttons, L or M only the first, O or F only the second, and
        // any other non-empty code clears both. A value that Utils.isNull rejects leaves the
        // layout's default selection.
        String mLocation = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION");
        String mGender = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER");

        if(!Utils.isNull(mLocation)){
            if(mLocation.equals("B")){
                mLocationLocalButton.setSelected(true);
                mLocationOverseasButton.setSelected(true);
            }else if(mLocation.equals("L")){
                mLocationLocalButton.setSelected(true);
                mLocationOverseasButton.setSelected(false);
            }else if(mLocation.equals("O")){
                mLocationLocalButton.setSelected(false);
                mLocationOverseasButton.setSelected(true);
            }else{
                mLocationLocalButton.setSelected(false);
                mLocationOverseasButton.setSelected(false);
            }
        }

        if(!Utils.isNull(mGender)){
            if(mGender.equals("B")){
                mGenderMaleButton.setSelected(true);
                mGenderFemaleButton.setSelected(true);
            }else if(mGender.equals("M")){
                mGenderMaleButton.setSelected(true);
                mGenderFemaleButton.setSelected(false);
            }else if(mGender.equals("F")){
                mGenderMaleButton.setSelected(false);
                mGenderFemaleButton.setSelected(true);
            }else{
                mGenderMaleButton.setSelected(false);
                mGenderFemaleButton.setSelected(false);
            }
        }

        // The age button state is derived from PREF_KEY_MEGAPHONE_AGE.
        setAgeButtonStatus();
        
        mSkipButton.setOnClickListener(skipButtonOnClickListener);
        mChatButton.setOnClickListener(chatOnClickListener);

        mLocationLocalButton.setOnClickListener(locationLocalOnClickListener);
        mLocationOverseasButton.setOnClickListener(locationOverseasOnClickListener);
        mGenderMaleButton.setOnClickListener(genderMaleOnClickListener);
        mGenderFemaleButton.setOnClickListener(genderFemaleOnClickListener);

        mOptionButtonLine.setOnClickListener(optionButtonOnClickListener);
        mOptionButton.setOnClickListener(optionButtonOnClickListener);

        mVoiceLine.setOnClickListener(voiceButtonOnClickListener);
        mVoice.setOnClickListener(voiceButtonOnClickListener);

        // Must exist before the extra branch below calls onLoadingShow.
        mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);

        // A post handed in by the caller as JSON is shown and saved to history without a network
        // request, repeating successListener's steps. Otherwise getData fetches one for
        // chatMbrSeq.
        final String extra = getIntent().getStringExtra("PARAM_MEGAPHONE_DATA");
        if( !Utils.isNull(extra) ) {

            onLoadingShow();

            Gson gson = new Gson();
            mData = gson.fromJson(extra,Megaphone.class);
            mText.setText(mData.getCont());

            mNicknameView.setText(mData.getNinm());
            mNicknameView.setVisibility(View.VISIBLE);

            mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
            mLocationView.setVisibility(View.VISIBLE);

            if( Utils.isNull(mData.getImg()) ) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));

                if(index == 1) {
                    fadeIn();
                }

            } else {

                if(Utils.isNull(mData.getCtg2())) {
                    imageLoader.get(
                            "https://chatapp.example/files/megaphone/" + mData.getImg(),
                            getImageListener(mImageView));
                } else if("self".equals(mData.getCtg2())) {
                    imageLoader.get(
                            "https://chatapp.example/files/profile/" + mData.getImg(),
                            getImageListener(mImageView));
                }
            }

            String imgUrl;
            if( mData.isPresence() ) {
                imgUrl = "https://chatapp.example/files/openfire/online.png";
            } else {
                imgUrl = "https://chatapp.example/files/openfire/offline.png";
            }

            imageLoader.get(imgUrl,new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {

                        RoundedAvatarDrawable roundedImg = new RoundedAvatarDrawable( response.getBitmap());
                        mNicknameView.setCompoundDrawablesWithIntrinsicBounds(roundedImg, null, null, null);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // The passed-in post enables the action buttons, just as a network load does.
            mOptionButton.setClickable(true);
            mChatButton.setClickable(true);

            historySeq = AppController.dbHelper.saveMegaphoneHistory(mData);

            // Same capped increment as in successListener: the value rises by one but never above
            // 3.
            backCount = backCount + 1;
            if(backCount > 3){
                backCount = 3;
            }

            onLoadingHide();

        } else {

            getData();
        }

        // Keep the overlay image at 30% opacity
        AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        mImageViewOver.startAnimation(alpha);

        // Looked up here, before onResume's getCountData writes the volt count and VIP icon into
        // them.
        mMemberVoltCount = (TextView) findViewById(R.id.main_status_member_volt_count);
        mMemberVip = (ImageView) findViewById(R.id.main_status_member_vip);

        // Requests the item list that builds the VIP ticket dialog. The chat cost set next is the
        // quantity of volt entry 101 with a minus sign, so 30 appears as -30.
        getItemData();

        // 채팅신청 볼트 소진
        mChatVoltCount.setText("-" + Integer.toString(AppController.dbHelper.loadVoltData(101).getVoltQty()));

        mAgeSearchButton.setOnClickListener(ageSearchClickListener);

    }

    /**
     * Fetches the item list and builds the VIP ticket dialog from it. Only items of type 2 with
     * sequence 5, 6, 7 or 8 are used; they fill rows 1 to 4 with localized price and period text
     * and a click listener that posts a purchase request. Each item is parsed separately, and an
     * exception on one item is printed before the loop moves on.
     */
    private void getItemData() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getItemData");

        // A JsonArrayRequest built from only a URL and listeners issues a GET.
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(
                "https://api.chatapp.example/item/lists",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v("HTTP", "body is " + response.toString());
                        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getItemData");

                        // A fresh dialog is built on every successful response and replaces any
                        // earlier one.
                        View dialogVipTicket = AppController.coreViews.getDialogVipTicket();

                        vipTicketPurchaseDialog = new CustomDialog(mActivity, dialogVipTicket);
                        vipTicketPurchaseDialog.setCanceledOnTouchOutside(true);

                        ImageButton btnDiaClose = (ImageButton) dialogVipTicket.findViewById(R.id.dialog_vip_btn_close);
                        btnDiaClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                vipTicketPurchaseDialog.dismiss();
                            }
                        });

                        LinearLayout btnDiaPurchase = (LinearLayout) dialogVipTicket.findViewById(R.id.dialog_vip_btn_purchase_wrap);
                        TextView mTextItem1 = (TextView) dialogVipTicket.findViewById(R.id.dialog_vip_txt_item1);
                        TextView mTextItem2 = (TextView) dialogVipTicket.findViewById(R.id.dialog_vip_txt_item2);
                        TextView mTextItem3 = (TextView) dialogVipTicket.findViewById(R.id.dialog_vip_txt_item3);
                        TextView mTextItem4 = (TextView) dialogVipTicket.findViewById(R.id.dialog_vip_txt_item4);

                        final LinearLayout mLayoutBtn1 = (LinearLayout) dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn1);
                        final LinearLayout mLayoutBtn2 = (LinearLayout) dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn2);
                        final LinearLayout mLayoutBtn3 = (LinearLayout) dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn3);
                        final LinearLayout mLayoutBtn4 = (LinearLayout) dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn4);

                        // The language picks between the won price with the Korean name and the
                        // dollar price with the English name.
                        final String language = mActivity.getResources().getConfiguration().locale.getLanguage();

                        for (int i = 0; i < response.length(); i++) {
                            String unit = "";
                            try {
                                Gson gson = new Gson();
                                final Item item = gson.fromJson(response.getJSONObject(i).toString(), Item.class);
                                if (item != null) {

                                    if (item.getItemType() == 2) {

                                        // Period codes 1, 6, 12 and 0 map to string resources. Any
                                        // other period leaves the unit empty.
                                        if (item.getItemPeriod() == 1) {
                                            unit = getString(R.string.item_use_period_1);
                                        } else if (item.getItemPeriod() == 6) {
                                            unit = getString(R.string.item_use_period_6);
                                        } else if (item.getItemPeriod() == 12) {
                                            unit = getString(R.string.item_use_period_12);
                                        } else if (item.getItemPeriod() == 0) {
                                            unit = getString(R.string.item_use_period_0);
                                        }

                                        final JSONObject jsonMap = new JSONObject();
                                        try {
                                            jsonMap.put("item_seq", Utils.getKeyEnc(Integer.toString(item.getItemSeq())));
                                            jsonMap.put("item_code", item.getItemCode());
                                            jsonMap.put("item_qty", item.getItemQty());
                                            jsonMap.put("item_type", item.getItemType());
                                            jsonMap.put("item_period", item.getItemPeriod());
                                            jsonMap.put("mbr_seq", AppController.globals.getMember().getMbrSeq());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // GA Tracking
                                        String label = "click to a purchase " + unit + "  " + item.getItemNameEn() + " button";
                                        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getItemData/item.getItemSeq()");
                                        // Item sequence 5 fills the first row. The label built
                                        // above has the form click to a purchase, unit, English
                                        // name, button, and it becomes the analytics action once a
                                        // purchase request succeeds.
                                        if (item.getItemSeq() == 5) {

                                            // Price text is set only when both the won and dollar
                                            // prices are non-zero; otherwise the row keeps its
                                            // layout text. Under the ko locale the won price is
                                            // formatted by Utils.getNumberString, followed by a
                                            // slash, the unit and the Korean name.
                                            if(item.getPrcKrw() != 0 && item.getPrcUsd() != 0.00F) {
                                                if("ko".equalsIgnoreCase(language)){
                                                    mTextItem1.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + unit + " " + item.getItemNameKo() + " 이용");
                                                }else{
                                                    mTextItem1.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + unit + " " + item.getItemNameEn() + " Use");
                                                }
                                            }

                                            final String label1 = label;
                                            // Clicking the row posts only the item sequence. A
                                            // success value in the reply is stored under
                                            // PREF_KEY_ITEM_BUY_SEQ, so the shop branch of
                                            // onActivityResult can send it back as seq.
                                            mLayoutBtn1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int itemSeq = item.getItemSeq();
                                                    JSONObject params = new JSONObject();
                                                    try {
                                                        params.put("itemSeq", itemSeq);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                                                            "https://api.chatapp.example/item/buy/request",
                                                            params,
                                                            new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getItemData/onResponse = " + response.toString());

                                                                    RESTResult result = Utils.getResponse(response);
                                                                    // Any success value that Utils.isNull accepts, not
                                                                    // only true, is stored as the purchase sequence.
                                                                    if (!Utils.isNull(result.getSuccess())) {
                                                                        // GA Tracking
                                                                        AppController.getInstance().sendEvent("shop", "action:" + label1, "label:" + label1);
                                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", result.getSuccess());
                                                                    }
                                                                }
                                                            },
                                                            AppController.coreLogic.getErrorListener()) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            return AppController.coreLogic.createBasicAuthHeader();
                                                        }
                                                    };
                                                    AppController.getInstance().addToRequestQueue(jsObjRequest);
                                                }
                                            });
                                        } else if (item.getItemSeq() == 6) {

                                            // Second row for item sequence 6, following the same
                                            // price and purchase rules as the first.
                                            if(item.getPrcKrw() != 0 && item.getPrcUsd() != 0.00F) {
                                                if("ko".equalsIgnoreCase(language)){
                                                    mTextItem2.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + unit + " " + item.getItemNameKo() + " 이용");
                                                }else{
                                                    mTextItem2.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + unit + " " + item.getItemNameEn() + " Use");
                                                }
                                            }

                                            final String label2 = label;
                                            mLayoutBtn2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int itemSeq = item.getItemSeq();
                                                    JSONObject params = new JSONObject();
                                                    try {
                                                        params.put("itemSeq", itemSeq);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                                                            "https://api.chatapp.example/item/buy/request",
                                                            params,
                                                            new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getItemData/onResponse = " + response.toString());

                                                                    RESTResult result = Utils.getResponse(response);
                                                                    if (!Utils.isNull(result.getSuccess())) {
                                                                        // GA Tracking
                                                                        AppController.getInstance().sendEvent("shop", "action:" + label2, "label:" + label2);
                                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", result.getSuccess());
                                                                    }
                                                                }
                                                            },
                                                            AppController.coreLogic.getErrorListener()) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            return AppController.coreLogic.createBasicAuthHeader();
                                                        }
                                                    };
                                                    AppController.getInstance().addToRequestQueue(jsObjRequest);
                                                }
                                            });
                                        } else if (item.getItemSeq() == 7) {

                                            // Third row for item sequence 7, following the same
                                            // rules.
                                            if(item.getPrcKrw() != 0 && item.getPrcUsd() != 0.00F) {
                                                if("ko".equalsIgnoreCase(language)){
                                                    mTextItem3.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + unit + " " + item.getItemNameKo() + " 이용");
                                                }else{
                                                    mTextItem3.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + unit + " " + item.getItemNameEn() + " Use");
                                                }
                                            }

                                            final String label3 = label;
                                            mLayoutBtn3.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int itemSeq = item.getItemSeq();
                                                    JSONObject params = new JSONObject();
                                                    try {
                                                        params.put("itemSeq", itemSeq);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                                                            "https://api.chatapp.example/item/buy/request",
                                                            params,
                                                            new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    Log.d("SOME_LOG", "onResponse = " + response.toString());

                                                                    RESTResult result = Utils.getResponse(response);
                                                                    if (!Utils.isNull(result.getSuccess())) {
                                                                        // GA Tracking
                                                                        AppController.getInstance().sendEvent("shop", "action:" + label3, "label:" + label3);
                                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", result.getSuccess());
                                                                    }
                                                                }
                                                            },
                                                            AppController.coreLogic.getErrorListener()) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            return AppController.coreLogic.createBasicAuthHeader();
                                                        }
                                                    };
                                                    AppController.getInstance().addToRequestQueue(jsObjRequest);
                                                }
                                            });
                                        } else if (item.getItemSeq() == 8) {

                                            // Fourth row for item sequence 8, following the same
                                            // rules.
                                            if(item.getPrcKrw() != 0 && item.getPrcUsd() != 0.00F) {
                                                if("ko".equalsIgnoreCase(language)){
                                                    mTextItem4.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + unit + " " + item.getItemNameKo() + " 이용");
                                                }else{
                                                    mTextItem4.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + unit + " " + item.getItemNameEn() + " Use");
                                                }
                                            }

                                            final String label4 = label;
                                            mLayoutBtn4.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int itemSeq = item.getItemSeq();
                                                    JSONObject params = new JSONObject();
                                                    try {
                                                        params.put("itemSeq", itemSeq);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                                                            "https://api.chatapp.example/item/buy/request",
                                                            params,
                                                            new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    Log.d("SOME_LOG", "onResponse = " + response.toString());

                                                                    RESTResult result = Utils.getResponse(response);
                                                                    if (!Utils.isNull(result.getSuccess())) {
                                                                        // GA Tracking
                                                                        AppController.getInstance().sendEvent("shop", "action:" + label4, "label:" + label4);
                                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", result.getSuccess());
                                                                    }
                                                                }
                                                            },
                                                            AppController.coreLogic.getErrorListener()) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            return AppController.coreLogic.createBasicAuthHeader();
                                                        }
                                                    };
                                                    AppController.getInstance().addToRequestQueue(jsObjRequest);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                    }
                },
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Reloads the signed-in member, stores it in the local database and in globals, and shows the
     * volt count. It also rebinds the prev button to return chatMbrSeq with RESULT_OK, and shows
     * the VIP icon with its click listener removed. It runs from onResume, after a review reward
     * and after a chat volt spend.
     */
    private void getCountData() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getCountData");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chatapp.example/member/data",
                (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            RESTResult result = Utils.getResponse(response);
                            Gson gson = new Gson();
                            // A missing result object throws here. The catch prints it and leaves
                            // the views as they were.
                            Member member = gson.fromJson(result.getResultObject().toString(), Member.class);
                            AppController.dbHelper.saveMember(member);
                            AppController.globals.setMember(member);

                            mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));

                            mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_deny_x);
                            mPrevButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("chatMbrSeq", chatMbrSeq);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                            mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
                            mMemberVip.setOnClickListener(null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(mLoadingDialog)){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Refreshes member data each time the activity returns to the foreground, including after the
     * shop or store page it started.
     */
    @Override
    public void onResume() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onResume");

        getCountData();

        super.onResume();
    }

    /**
     * Back returns RESULT_CANCELED with chatMbrSeq, so the caller can tell it apart from the prev
     * button, which sends RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onBackPressed");

        Intent intent = new Intent();
        intent.putExtra("chatMbrSeq", chatMbrSeq);
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    @Override
    public void onStart() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onStart");
        super.onStart();
    }

    /**
     * Closes whichever of the chat-request or age dialog customDialog last held.
     */
    @Override
    public void onStop() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onStop");
        super.onStop();

        if (customDialog != null) customDialog.dismiss();
    }

    /**
     * Handles three request codes: the megaphone add form, the shop purchase and the store review.
     * super is called after the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onActivityResult");

        switch (requestCode) {

            case RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM:

                if (resultCode == RESULT_OK) {
                    "Y".equalsIgnoreCase(AppController.coreLogic.getPref("PREF_VALUE_REVIEW_APP_VIEW"));
                }
                break;

            // The resources' locale is reset to the language reported by coreLogic before any
            // dialog text is loaded.
            case RequestCode.REQ_CODE_SHOP:
                Configuration config = new Configuration();
                config.locale = new Locale(AppController.coreLogic.getLanguage());
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                if (resultCode == RESULT_OK) {

                    // A RESULT_OK reply must carry an Intent with these extras; RESULT_CODE is
                    // compared without a null check.
                    String resultCode2 = data.getStringExtra("RESULT_CODE");
                    String ordeNo = data.getStringExtra("ORDER_NO");
                    String appParam = data.getStringExtra("APP_PARAM");
                    String APP_IN_CRCY_PRC = data.getStringExtra("APP_IN_CRCY_PRC");

                    // Only result code 100 confirms the purchase. An OK reply with another code
                    // does nothing further.
                    if(resultCode2.equals("100")){

                        int item_period = 0;
                        String item_seq = "";
                        int item_type = 0;
                        int item_qty = 0;

                        // APP_PARAM is a JSON string holding item_seq, item_type, item_qty and
                        // item_period. A parse failure keeps the defaults, period 0 among them.
                        try {
                            JSONObject jsonMap = new JSONObject(appParam);
                            item_seq = jsonMap.getString("item_seq");
                            item_type = jsonMap.getInt("item_type");
                            item_qty = jsonMap.getInt("item_qty");
                            item_period = jsonMap.getInt("item_period");

                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                        // The period becomes a prefix for the analytics label; for example, period
                        // 12 gives 1Year VIP Ticket purchase completion.
                        String UseUnit = "";
                        if(item_period == 1){
                            UseUnit = "1Month";
                        }else if(item_period == 6){
                            UseUnit = "5Month";
                        }else if(item_period == 12){
                            UseUnit = "1Year";
                        }else if(item_period == 0){
                            UseUnit = "Forever";
                        }

                        String label = UseUnit + " VIP Ticket purchase completion";

                        AppController.getInstance().sendEvent(
                                "shop",
                                "action:" + label,
                                "label:" + label
                        );

                        // Confirmation body: the purchase sequence saved from the buy request, the
                        // item sequence from APP_PARAM and the shop's order number.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
                            params.put("itemSeq", item_seq);
                            params.put("orderNo", ordeNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // PUT to the purchase-success endpoint. On a true result the member is
                        // reloaded and the VIP dialog closed; any other result shows the failure
                        // alert.
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest( Request.Method.PUT,
                                "https://api.chatapp.example/item/buy/success",
                                params,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {

                                        RESTResult result = Utils.getResponse(response);
                                        if(result.getSuccess().equals("true")) {

                                            getMemberData();
                                            vipTicketPurchaseDialog.dismiss();

                                        } else {

                                            alert(getString(R.string.volt_code_buy_fail), mActivity);
                                        }
                                    }
                                }, errorListener){
                            /**
                             * Passing some request headers
                             * */
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return AppController.coreLogic.createBasicAuthHeader();
                            }
                        };

                        AppController.getInstance().addToRequestQueue(jsObjRequest);
                    }
                } else {
                    // A shop result other than RESULT_OK always shows the purchase failure alert.
                    alert(getString(R.string.volt_code_buy_fail), mActivity);
                }
                break;

            // Returning from the store review page is checked by reviewAppResult.
            case RequestCode.REQ_CODE_REVIEW_APP:

                reviewAppResult();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grants the review reward when at least ten seconds passed between opening the store page and
     * coming back. The stored time is parsed with the same pattern getDialogReviewApp wrote it
     * with. A missing or unparsable value throws and is caught, so nothing is granted.
     */
    private void reviewAppResult() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/reviewAppResult");

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String oldTime = AppController.coreLogic.getPref("PREF_VALUE_REVIEW_VIEW_TIME");
            Date oldDate = dateFormat.parse(oldTime);
            Date currDate = new Date();
            // Example: a stored time of 10:00:00 and a current time of 10:00:25 differ by 25,000
            // ms, which is 25 seconds and passes. A return after 8 seconds does not.
            long diff = currDate.getTime() - oldDate.getTime();
            long sec = diff / 1000;

            if (sec >= 10) {
                // The reward is volt entry 201, with quantity and title read from the local volt
                // table.
                JSONObject params = new JSONObject();
                try {
                    params.put("tp", 201);
                    params.put("qty", AppController.dbHelper.loadVoltData(201).getVoltQty());
                    params.put("memo", AppController.dbHelper.loadVoltData(201).getTitl());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsObjRequest = new JsonObjectRequest( Request.Method.POST,
                        "https://api.chatapp.example/volts/provide",
                        params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                RESTResult result = Utils.getResponse(response);
                                if(result.getSuccess().equals("true")) {

                                    // Marks the review as done, reloads member data and shows the
                                    // granted quantity formatted into the success message.
                                    AppController.coreLogic.setPref("PREF_VALUE_REVIEW_APP_VIEW", "Y");
                                    getCountData();

                                    String message = MessageFormat.format(MegaphoneOnePeopleActivity.this.getResources().getString(R.string.dialog_message_volt_provide_success), AppController.dbHelper.loadVoltData(201).getVoltQty());
                                    alert(message, mActivity);

                                }
                            }
                        }, errorListener){
                    /**
                     * Passing some request headers
                     * */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };
                AppController.getInstance().addToRequestQueue(jsObjRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button message with mActivity as the dialog's context; the context argument is
     * not read. It replaces the shared dialog field.
     */
    public void alert(String message, Context context) {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/alert");

        dialog = new CustomDialog(
                mActivity,
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Shows the VIP purchase dialog, which exists only once getItemData's response has arrived.
     */
    public void buyVipPremium() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/buyVipPremium");
        vipTicketPurchaseDialog.show();
    }

    /**
     * Reloads the member after a confirmed purchase and stores it as getCountData does. It updates
     * the volt count, rebinds prev to finish with RESULT_OK without extras, sets the VIP icon and
     * the remaining-time badge, hides the advertisement area and shows the success alert. Errors
     * are only logged.
     */
    private void getMemberData() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getMemberData");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chatapp.example/member/data",
                (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            RESTResult result = Utils.getResponse(response);
                            Gson gson = new Gson();
                            Member member = gson.fromJson(result.getResultObject().toString(), Member.class);
                            AppController.dbHelper.saveMember(member);
                            AppController.globals.setMember(member);

                            mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));

                            // These views are looked up by id in this activity's layout when the
                            // response arrives.
                            ImageView mVipRemainTime = (ImageView) findViewById(R.id.store_img_vip_remain_time);
                            TextView mVipEndTime = (TextView) findViewById(R.id.store_txt_vip_remain_time);

                            RelativeLayout ad_layout_root = (RelativeLayout) findViewById(R.id.ad_layout_root);

                            member.getItemPremium();

                            mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_deny_x);
                            mPrevButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                            mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
                            mMemberVip.setOnClickListener(null);

                            mVipRemainTime.setImageResource(R.drawable.ic_status_member_vip_o_remain_time);
                            // More than 999 days shows the maximum-duration text. Otherwise the
                            // count follows D-, so 30 days gives D-30.
                            if (member.getItemPremiumDday() > 999L) {    //  expired no limit
                                mVipEndTime.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_max));
                            } else {

                                mVipEndTime.setText("D-" + member.getItemPremiumDday());
                            }

                            ad_layout_root.setVisibility(View.GONE);

                            alert(getString(R.string.volt_code_buy_success), mActivity);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SOME_LOG", "onErrorResponse = " + error.toString());
                        VolleyLog.d("SOME_LOG", error.toString());

                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Shows the shared progress dialog created in onCreate.
     */
    private void onLoadingShow() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onLoadingShow");

        mLoadingDialog.show();
    }

    /**
     * Closes the shared progress dialog; several load paths each call this once they finish.
     */
    private void onLoadingHide() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/onLoadingHide");

        mLoadingDialog.dismiss();
    }

    /**
     * Shows the interstitial one second later, and only if an ad has finished loading; otherwise
     * it does nothing.
     */
    public void displayInterstitial()
    {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/displayInterstitial");

        if (interstitialAd.isLoaded()) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    /**
     * Stores a fresh value from Utils.randInt called with bounds 7 and 10.
     */
    private void newRandomNumber(){
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/newRandomNumber");

        randomNumber = Utils.randInt(7, 10);
    }

    /**
     * Requests the next post for chatMbrSeq with a POST. successListener renders it, and the
     * shared coreLogic error listener handles failures.
     */
    private void getData() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getData");

        Map<String, String> postParams = new HashMap<>();
        postParams.put("regMbrSeq", chatMbrSeq);
        JSONObject parameter = new JSONObject(postParams);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chatapp.example/megaphone/onePeople",
                parameter,
                successListener,
                AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Builds the listener that renders a post image into imageView and finishes showing the post.
     * For a real bitmap it samples the palette, scales the image with Utils to a limit of 960 and
     * blurs it for members whose premium flag is set to a value other than Y. It then refreshes
     * the text fields, chooses between the text and voice layouts, fades the image in and prepares
     * the voice player when a clip exists.
     */
    private ImageLoader.ImageListener getImageListener(final ImageView imageView) {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getImageListener");

        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // Volley can first report a cache miss with a null bitmap, so all work waits for
                // the call that carries one.
                if (response.getBitmap() != null) {

                    Bitmap bitmap = response.getBitmap();

                    getBitmapPalette(bitmap);

                    bitmap = Utils.getAutoSampleSizeBitmap(bitmap, 960);

                    // Non-premium members see a blurred image
                    String item_premium = AppController.globals.getMember().getItemPremium();
                    // A null premium flag leaves the image sharp. Only a non-null value other than
                    // Y applies Blur.fastblur with radius 10.
                    if(item_premium != null){
                        if(item_premium.equals("Y")){

                        }else{
                            bitmap = Blur.fastblur(mActivity, bitmap, 10);
                        }
                    }

                    mText.setText(mData.getCont());

                    mNicknameView.setText(mData.getNinm());
                    mNicknameView.setVisibility(View.VISIBLE);

                    mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
                    mLocationView.setVisibility(View.VISIBLE);

                    // A post with a voice clip hides the text and shows the player area; otherwise
                    // the text shows and the player area is hidden.
                    if( Utils.isNull(mData.getVoice()) ) {
                        mText.setVisibility(View.VISIBLE);
                        mVoiceArea.setVisibility(View.GONE);
                    } else {
                        mText.setVisibility(View.GONE);
                        mVoiceArea.setVisibility(View.VISIBLE);

                        String voice_url = "https://chatapp.example/files/voice/" + mData.getVoice();
                    }

                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                    imageView.setImageDrawable(drawable);
                    // The platform fade_in animation runs on the target view itself.
                    imageView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));

                    mImageView.setVisibility(View.VISIBLE);

                    // After the first skip, fadeIn also runs on mImageView.
                    if(index == 1) {
                        fadeIn();
                    }

                    // initMediaPlayer prepares the clip synchronously, so the end-time label is
                    // set before the loading dialog closes below.
                    if( !Utils.isNull(mData.getVoice()) ) {
                        initMediaPlayer();
                    }

                    if(mVoiceProgress != null){
                        mVoiceProgress.setProgress( 0 );
                    }

                    // Also covers the intent-extra path in onCreate, whose own onLoadingHide runs
                    // before the image arrives.
                    onLoadingHide();
                }
            }

            // A failed download leaves the placeholder square. The loading dialog and voice player
            // are not touched.
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));
            }
        };
    }

    /**
     * Generates a palette asynchronously from the loaded bitmap. A null or recycled bitmap returns
     * early because Palette cannot read its pixels.
     */
    private void getBitmapPalette(Bitmap bitmap) {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/getBitmapPalette");

        if (bitmap == null || bitmap.isRecycled()) return;
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette palette) {
                int color = palette.getMutedColor(0x0000);
            }
        });
    }

    /**
     * Fades mImageView in with the app's fade_in animation and makes it visible when the animation
     * ends.
     */
    private void fadeIn() {
        Log.d("SOME_LOG", "MegaphoneOnePeopleActivity/fadeIn");

        Animation fade = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);

        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {mImageView.setVisibility(View.VISIBLE);}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationStart(Animation animation) {}
        });

        mImageView.startAnimation(fade);
    }

    /**
     * Starts the app's fade_out on the image; the start callback does the actual reset. It shows
     * the loading dialog, pauses the clip, clears the text, nickname and location, returns the
     * player to PLAY_STOP, resets the image to the placeholder and calls getData. When the
     * animation ends the image is hidden until fadeIn or the image listener shows it again.
     */
    private void fadeOutAndGetData() {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/fadeOutAndGetData");

        Animation fade = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

                Log.d("SOME_LOG","MegaphoneOnePeopleActivity/fadeOutAndGetData/onAnimationStart");
                Log.d("SOME_LOG","MegaphoneOnePeopleActivity/fadeOutAndGetData/onAnimationStart/mPlayerState : " + mPlayerState);

                onLoadingShow();

                // Pausing before the state change stops any playing audio; pausePlay also queues a
                // poller pass.
                pausePlay();

                mText.setText("");
                mVoiceArea.setVisibility(View.GONE);

                // 변수 변경 및 UI
                mPlayerState = PLAY_STOP;
                // updateUI for PLAY_STOP restores the play icon and the 00:00 label.
                updateUI();

                mVoiceProgress.setProgress(0);

                mNicknameView.setText("");
                mNicknameView.setVisibility(View.INVISIBLE);

                mLocationView.setText("");
                mLocationView.setVisibility(View.INVISIBLE);

                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));

                getData();
            }

            @Override public void onAnimationRepeat(Animation animation) {
                Log.d("SOME_LOG","MegaphoneOnePeopleActivity/fadeOutAndGetData/onAnimationRepeat");
            }

            @Override public void onAnimationEnd(Animation animation) {
                Log.d("SOME_LOG","MegaphoneOnePeopleActivity/fadeOutAndGetData/onAnimationEnd");

                mImageView.setVisibility(View.INVISIBLE);
            }

        });

        mImageView.startAnimation(fade);
    }

    /**
     * Backward step through history, allowed only while backCount is above 0; otherwise a toast
     * says there is no data. The reset on animation start matches fadeOutAndGetData's but keeps
     * the current image and does not pause the player. It then loads from history with
     * getPrevData.
     */
    private void fadeOutAndGetPrevData() {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/fadeOutAndGetPrevData");

        if (backCount > 0) {

            Animation fade = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    onLoadingShow();
                    mText.setText("");
                    mVoiceArea.setVisibility(View.GONE);

                    // 변수 변경 및 UI
                    mPlayerState = PLAY_STOP;
                    updateUI();

                    mVoiceProgress.setProgress(0);

                    mNicknameView.setText("");
                    mNicknameView.setVisibility(View.INVISIBLE);

                    mLocationView.setText("");
                    mLocationView.setVisibility(View.INVISIBLE);

                    getPrevData();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mImageView.setVisibility(View.INVISIBLE);
                }

            });

            mImageView.startAnimation(fade);

        } else {
            Toast.makeText(mActivity, getString(R.string.toast_data_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the history record keyed by historySeq and renders it; the record's own history
     * sequence becomes the next key. Posts without an image fill the text, nickname and location
     * here, and posts with one get them from getImageListener. The presence badge is fetched for
     * this author, and backCount drops by one. A missing record resets historySeq to 0 and shows
     * the no-data toast.
     */
    private void getPrevData() {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/getPrevData");

        mData = AppController.dbHelper.getMegaphoneHistory(historySeq);

        if(mData != null) {

            historySeq = mData.getHistorySeq();

            if( Utils.isNull(mData.getImg()) ) {
                mText.setText(mData.getCont());

                mNicknameView.setText(mData.getNinm());
                mNicknameView.setVisibility(View.VISIBLE);

                mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
                mLocationView.setVisibility(View.VISIBLE);

                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));

                if(index == 1) {
                    fadeIn();
                }
            } else {

                // Same ctg2 folder rule as successListener.
                if(Utils.isNull(mData.getCtg2())) {
                    imageLoader.get(
                            "https://chatapp.example/files/megaphone/" + mData.getImg(),
                            getImageListener(mImageView));
                } else if("self".equals(mData.getCtg2())) {
                    imageLoader.get(
                            "https://chatapp.example/files/profile/" + mData.getImg(),
                            getImageListener(mImageView));
                }
            }

            onLoadingHide();

            // Get userImage From OpenFire Server Plugin Start
            String userImgUrl = MessageFormat.format("https://openfire.chatapp.example/plugins/presence/status?jid={0}@chatapp.example&images=https://chatapp.example/files/openfire/--IMAGE--.png", "" + mData.getRegMbrSeq());
            // Asks the chat server's presence-status plugin for the author's status image, with
            // the author sequence as the user part of the jid. The badge is set only once a bitmap
            // arrives.
            imageLoader.get(userImgUrl,new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("SOME_LOG", "MainFragment2/getPrevData/onErrorResponse : " +error.toString());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Log.d("SOME_LOG", "MainFragment2/getPrevData/onResponse");
                    if (response.getBitmap() != null) {
                        RoundedAvatarDrawable roundedImg = new RoundedAvatarDrawable( response.getBitmap());
                        mNicknameView.setCompoundDrawablesWithIntrinsicBounds(roundedImg, null, null, null);
                    }
                }
            });
            // Get userImage From OpenFire Server Plugin End

            mOptionButton.setClickable(true);
            mChatButton.setClickable(true);

            backCount = backCount - 1;

        } else {
            historySeq = 0;
            Toast.makeText(mActivity, getString(R.string.toast_data_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the option menu from a fresh coreViews view and binds the report, block and hide
     * buttons. Tapping outside closes it.
     */
    private void showOptionDialog() {

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/showOptionDialog");

        View dlgView = AppController.coreViews.getDialogMegaphoneOption();

        Button report = (Button) dlgView.findViewById(R.id.dialog_megaphone_report);
        report.setOnClickListener(reportButtonOnClickListener);

        Button block = (Button) dlgView.findViewById(R.id.dialog_megaphone_block);
        block.setOnClickListener(blockButtonOnClickListener);

        Button hide = (Button) dlgView.findViewById(R.id.dialog_megaphone_hide);
        hide.setOnClickListener(hideButtonOnClickListener);

        optionDialog = new CustomDialog(mActivity, dlgView);
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.show();
    }

    /**
     * Offers to spend volts on a chat request. The message shows the cost of volt entry 101 and
     * the member's balance. Confirm compares the two and either opens the shortage dialog or calls
     * consumeChatVolt; the other button closes the dialog.
     */
    private void getDialogChatRequest(){

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/getDialogChatRequest");

        String title = MessageFormat.format(getString(R.string.dialog_volt_use_chat_title), mData.getNinm() );
        String message = MessageFormat.format(getString(R.string.dialog_volt_use_chat_message),
                AppController.dbHelper.loadVoltData(101).getVoltQty(),
                AppController.globals.getMember().getVoltCount()
        );

        customDialog = new CustomDialog(getApplicationContext(),
                title,
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 보유 볼트가 부족하면 실패 안내, 아니면 볼트 소진
                        int my_volt_count = AppController.globals.getMember().getVoltCount();
                        int use_volt_count = AppController.dbHelper.loadVoltData(101).getVoltQty();

                        // Example: a balance of 20 against a cost of 30 fails, while a balance of
                        // exactly 30 is enough.
                        if(my_volt_count < use_volt_count){

                            customDialog.dismiss();
                            getDialogChatVoltUseFail();

                            // GA Tracking
                            AppController appController = AppController.getInstance();
                            appController.sendEvent(
                                    "chat",
                                    "action:chat request failed - bolt shortage",
                                    "label:action:chat request failed - bolt shortage"
                            );

                        }else{
                            // customDialog stays open until consumeChatVolt's success response
                            // dismisses it.
                            consumeChatVolt(use_volt_count);
                        }
                    }
                },
                getString(R.string.dialog_button_chat_request),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                }
        );

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        customDialog.show();

    }

    /**
     * Shortage dialog showing the current balance. Yes opens the shop screen and closes the
     * dialog; no only closes it.
     */
    private void getDialogChatVoltUseFail(){

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/getDialogChatVoltUseFail");

        String title = getString(R.string.dialog_volt_use_fail_title);
        String message = MessageFormat.format(getString(R.string.dialog_volt_use_fail_message),
                                AppController.globals.getMember().getVoltCount() );

        voltUseFailDialog = new CustomDialog(getApplicationContext(),
                title,
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mActivity.startActivity(new Intent(mActivity, SettingShopActivity.class));
                        voltUseFailDialog.dismiss();
                    }
                },
                getString(R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voltUseFailDialog.dismiss();
                    }
                },
                getString(R.string.no)
        );

        voltUseFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        voltUseFailDialog.show();

    }

    /**
     * Spends volts for a chat request. The code and memo come from local volt entry 101, and qty
     * comes from the caller. Only a true result refreshes the balance, opens the chat screen and
     * closes the request dialog. Unlike the direct path in chatOnClickListener, this activity is
     * not finished.
     */
    private void consumeChatVolt(int volt_count) {

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/consumeChatVolt");

        JSONObject params = new JSONObject();
        try {
            params.put("voltCd", AppController.dbHelper.loadVoltData(101).getVoltCd() );
            params.put("qty", volt_count);
            params.put("memo", AppController.dbHelper.loadVoltData(101).getTitl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest( Request.Method.POST,
                "https://api.chatapp.example/volts/consume",
                params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        RESTResult result = Utils.getResponse(response);
                        if(result.getSuccess().equals("true")) {

                            // 볼트 소진 후 카운트 재계산
                            getCountData();

                            // 채팅방 진입
                            IFConversationActivity.moveToChat(MegaphoneOnePeopleActivity.this);

                            // custom dialog close
                            customDialog.dismiss();

                            // GA Tracking
                            AppController appController = AppController.getInstance();
                            appController.sendEvent(
                                    "chat",
                                    "action:chat request completion",
                                    "label:chat request completion"
                            );

                        }
                    }
                }, errorListener){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Offers a volt reward for a store review. The market button records the current time, opens
     * the app's store page for a result and closes the dialog; reviewAppResult later measures the
     * time spent away.
     */
    private void getDialogReviewApp() {
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/getDialogReviewApp");

        View dialogVipTicket = AppController.coreViews.getDialogReviewApp();
        reviewAppDialog = new CustomDialog(mActivity, dialogVipTicket);
        reviewAppDialog.setCanceledOnTouchOutside(true);

        ImageButton btnDiaClose = (ImageButton) dialogVipTicket.findViewById(R.id.dialog_review_app_btn_close);
        btnDiaClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { reviewAppDialog.dismiss(); }
        });

        TextView mTextMessage = (TextView) dialogVipTicket.findViewById(R.id.dialog_review_app_txt_message);
        mTextMessage.setText(MessageFormat.format(getResources().getString(R.string.dialog_review_app_message), AppController.dbHelper.loadVoltData(201).getVoltQty()));

        LinearLayout mReviewAppMarket = (LinearLayout) dialogVipTicket.findViewById(R.id.dialog_review_app_btn_market);
        mReviewAppMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Written with the same pattern that reviewAppResult parses.
                AppController.coreLogic.setPref("PREF_VALUE_REVIEW_VIEW_TIME", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.ralbetor.rdchat"));
                startActivityForResult(intent, RequestCode.REQ_CODE_REVIEW_APP);

                reviewAppDialog.dismiss();
            }
        });

        reviewAppDialog.show();
    }

    /**
     * Age dialog with six checkboxes. Confirm stores the checked positions as a comma-separated
     * list, so boxes 2 and 4 give 2,4, then updates the age button; close only dismisses. The
     * stored preference is not read back into the checkboxes here.
     */
    View.OnClickListener ageSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG","MegaphoneOnePeopleActivity/ageSearchClickListener/onClick");

            View iconGroupView = AppController.coreViews.getAgeSearch();
            final CheckBox imageAge1 = (CheckBox) iconGroupView.findViewById(R.id.age1);
            final CheckBox imageAge2 = (CheckBox) iconGroupView.findViewById(R.id.age2);
            final CheckBox imageAge3 = (CheckBox) iconGroupView.findViewById(R.id.age3);
            final CheckBox imageAge4 = (CheckBox) iconGroupView.findViewById(R.id.age4);
            final CheckBox imageAge5 = (CheckBox) iconGroupView.findViewById(R.id.age5);
            final CheckBox imageAge6 = (CheckBox) iconGroupView.findViewById(R.id.age6);

            customDialog = new CustomDialog(
                mActivity,
                getString(R.string.dialog_title_age_search),
                iconGroupView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new list is built on each confirm, so unchecked boxes drop out of the
                        // stored value.
                        ageList = new ArrayList<String>();
                        if(imageAge1.isChecked()) { ageList.add("1"); }
                        if(imageAge2.isChecked()) { ageList.add("2"); }
                        if(imageAge3.isChecked()) { ageList.add("3"); }
                        if(imageAge4.isChecked()) { ageList.add("4"); }
                        if(imageAge5.isChecked()) { ageList.add("5"); }
                        if(imageAge6.isChecked()) { ageList.add("6"); }

                        AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_AGE", Utils.join(ageList, ","));

                        setAgeButtonStatus();

                        customDialog.dismiss();
                    }
                },
                getString(R.string.btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                },
                getString(R.string.btn_close));
            customDialog.setCanceledOnTouchOutside( true );
            customDialog.show();
        }
    };

    /**
     * Last selection confirmed in the age dialog, held as the strings 1 to 6.
     */
    ArrayList ageList;

    /**
     * Prepares mData's clip for playback. It creates the player or resets the existing one,
     * registers this activity for completion, sets the stream type and source, and prepares
     * synchronously. It then derives the progress maximum and the end-time label. Any failure is
     * logged and leaves the labels unchanged.
     */
    private void initMediaPlayer() {

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/initMediaPlayer");

        if(mPlayer == null){
            mPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to its idle state so a new data source can be set.
            mPlayer.reset();
        }

        mPlayer.setOnCompletionListener(this);

	    /* 음원을 재생하고자 할때 녹음 파일 경로를 지정해줘야 합니다. */
        String audioPath = "https://chatapp.example/files/voice/" + mData.getVoice();

        try {
	        /* 재생될 음원을 setting해줍니다. */
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(audioPath);

	        /* Prepare를 호출하여 Audio와 Player를 동기화합니다. */
            mPlayer.prepare();

            // 음성 최대 Point
            VoiceMaxPoint = mPlayer.getDuration();

            mVoiceProgress.setMax(VoiceMaxPoint);

            String endTime   = null;

            // Example: a duration of 75,300 ms is 75 seconds, giving minute 1 and second 15, shown
            // as 01:15. Minutes and seconds below ten get a leading zero.
            int minute   = (int) (VoiceMaxPoint / 1000 / 60);
            int second   = (int) ((VoiceMaxPoint / 1000) % 60);

            if (minute < 10) {
                endTime   = "0" + minute + ":";
            } else {
                endTime   = minute + ":";
            }

            if (second < 10) {
                endTime   = endTime + "0" + second;
            } else {
                endTime   = endTime + second;
            }

            mVoiceStartTime.setText("00:00");
            mVoiceEndTime.setText(endTime);

        }
        catch(Exception e) {
            Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> " + e);
        }
    }

    // ===============================================
    //
    //  Play Control 버튼 Action 핸들러
    //
    // ===============================================
    private void startPlay() {

        // Starts or resumes the player and schedules the first poll 100 ms later; the poller then
        // reschedules itself while playback continues. A failure shows the exception message in a
        // toast.
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/startPlay");

        Log.v("ProgressRecorder", "startPlay().....");
        try {
            mPlayer.start();
            // 플레이 모니터링을 시작한다.
            // 이때 핸들러를 이용해서 현재 상태를 0.1초 간격으로 모니터링
            mProgressHandler2.sendEmptyMessageDelayed(0, 100);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "error : " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Play Pause
     */
    private void pausePlay() {

        // Pauses when a player exists and queues an immediate poll, so the label and bar show the
        // paused position.
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/pausePlay");

        Log.v("ProgressRecorder", "pausePlay().....");
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mProgressHandler2.sendEmptyMessageDelayed(0, 0);

    }

    /**
     * Called by MediaPlayer at the end of the clip. The state returns to PLAY_STOP, a final poll
     * fills the bar, and updateUI brings back the play icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/onCompletion");

        mPlayerState = PLAY_STOP;
        mProgressHandler2.sendEmptyMessageDelayed(0, 0);
        updateUI();
    }

    /*
     * 변화되는 Player 상태 값에 따라 스위칭합니다.
     */
    private void updateUI() {

        // Maps mPlayerState to the voice button icon: pause while playing, play when stopped or
        // paused. Only the stopped state also resets the time label and the bar.
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/updateUI");
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/updateUI/mPlayerState : " + mPlayerState);

        switch (mPlayerState) {
            case PLAY_STOP:
                mVoice.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
                mVoiceStartTime.setText("00:00");
                mVoiceProgress.setProgress(0);        
                break;

            case PLAYING:
                mVoice.setBackgroundResource(R.drawable.megaphone_voice_pause_icon);
                break;
                
            case PLAY_PAUSE:
                mVoice.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
                break;
        }
    }

    /*
     * 플레이 버튼 클릭
     */
    private void mBtnStartPlayOnClick() {

        // Stopped or paused starts playback, and playing pauses it. The state is set before
        // startPlay or pausePlay, and updateUI runs after, so the icon follows the new state even
        // if the player call fails.
        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/mBtnStartPlayOnClick");

        switch (mPlayerState) {
            case PLAY_STOP:
                mPlayerState = PLAYING;
                startPlay();
                updateUI();
                break;
            case PLAYING:
                mPlayerState = PLAY_PAUSE;
                pausePlay();
                updateUI();
                break;
            case PLAY_PAUSE:
                mPlayerState = PLAYING;
                startPlay();
                updateUI();
                break;
        }
    }

    /**
     * Selects the age button when PREF_KEY_MEGAPHONE_AGE passes Utils.isNull and splits into at
     * least one element. A string of only commas splits into none and clears the button.
     */
    private void setAgeButtonStatus() {

        Log.d("SOME_LOG","MegaphoneOnePeopleActivity/setAgeButtonStatus");

        String mLocation = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE");
        if(!Utils.isNull(mLocation)){

            String list[] = mLocation.split(",");
            if(list != null && list.length > 0){
                mAgeSearchButton.setSelected(true);
            }else{
                mAgeSearchButton.setSelected(false);
            }

        }else{
            mAgeSearchButton.setSelected(false);
        }

    }
}
