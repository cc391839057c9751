/*
 * Shows one "megaphone" post at a time from the server and lets the user move through posts,
 * filter them, act on them and start chats. getData sends the stored location, gender and age
 * filters. successListener fills the views, records the post in local history and loads its
 * picture through getImageListener. That listener may blur the picture and then prepares the voice
 * clip. Skip, back, report, hide, block and chat all read the shared mData, and the skip and back
 * moves also depend on index, historySeq, backCount, skipCount and the member's premium flag.
 * Views must be bound in onActivityCreated before any response arrives, and the VIP purchase
 * dialog exists only once the item list request has answered.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.AdvertisingActivity;
import com.ralbetor.rdchat.activities.FeedCategoryActivity;
import com.ralbetor.rdchat.activities.IFConversationActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddFormActivity;
import com.ralbetor.rdchat.activities.SettingShopActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.models.Megaphone;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.Blur;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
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
 * Implements MediaPlayer.OnCompletionListener so that the voice player can report the end of a
 * clip to onCompletion, which puts the play button back into its stopped state.
 */
public class MainFragment extends Fragment implements MediaPlayer.OnCompletionListener{

    // Activity
    private Activity mActivity;

    // ImageLoader
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    // Models
    private Megaphone mData;

    // Dialog
    private CustomDialog dialog;
    /**
     * Thank-you dialog shown after a report request returns. Its OK button fetches a fresh post
     * before closing.
     */
    private CustomDialog secondDialog;
    /**
     * Report, block and hide menu. Each of the three handlers dismisses this menu first and then
     * opens its own confirmation in the shared dialog field.
     */
    private CustomDialog optionDialog;
    /**
     * Random-chat condition dialog. buttonChatRequestOnClickListener looks up its radio groups
     * through this reference, so the field must be assigned before that button can be pressed.
     */
    CustomDialog chatDialog;
    /**
     * Shared by the volt-use confirmation and the age-search dialog, so opening one replaces the
     * other's reference. onStop dismisses whichever one was assigned last.
     */
    private CustomDialog customDialog;
    /**
     * App review prompt, built and shown by getDialogReviewApp.
     */
    private CustomDialog reviewAppDialog;
    /**
     * Shown when the member has fewer volts than a chat request costs. Its dismiss listener
     * restores the chat image whichever button closed it.
     */
    private CustomDialog voltUseFailDialog;
    /**
     * Built only inside the item-list response of getItemData. buyVipPremium and the
     * purchase-confirm response use it, so both rely on that response having arrived first.
     */
    private CustomDialog vipTicketPurchaseDialog;

    // Interstitial Ad instance
    private InterstitialAd interstitialAd;

    // Loading Dialog
    private Dialog mLoadingDialog;

    // Views
    private TextView mNoticeText;
    private FrameLayout mMegaphoneLayout;
    /**
     * Post text. It is hidden in favour of the voice area when the loaded post carries a voice
     * clip.
     */
    private TextView mText;
    /**
     * Visible only for posts with a voice clip. The fade-out steps hide it before the next post
     * loads.
     */
    private LinearLayout mVoiceArea;
    /**
     * Play/pause toggle. updateUI switches its icon according to mPlayerState.
     */
    private ImageButton mVoice;
    /**
     * Its maximum is set to the clip duration in milliseconds when the player is prepared, and its
     * progress is the playback position in the same unit.
     */
    private ProgressBar mVoiceProgress;
    /**
     * Elapsed-time label. The progress handler rewrites it, and updateUI resets it to "00:00" when
     * playback stops.
     */
    private TextView mVoiceStartTime;
    /**
     * Total clip length as mm:ss, written once when the player finishes preparing.
     */
    private TextView mVoiceEndTime;
    /**
     * Poster nickname. It also carries an online or offline status image as its left compound
     * drawable.
     */
    private TextView mNicknameView;
    /**
     * Shows the poster's place as "city, country" from mData's city and country names.
     */
    private TextView mLocationView;
    /**
     * The post picture that fades out on skip or back and fades back in when the next post is
     * ready.
     */
    private CircularImageView mImageView;
    /**
     * Overlay picture, held at 30 percent opacity by a zero-length, fill-after animation started
     * in onActivityCreated.
     */
    private CircularImageView mImageViewOver;
    /**
     * Clickable only while a post is loaded. A response without a result object turns it off.
     */
    private ImageButton mOptionButton;
    /**
     * The click action depends on premium status and is assigned by getCountData or getMemberData.
     * Premium members step back through history, and others get the VIP purchase dialog.
     */
    private ImageButton mPrevButton;
    private ImageButton mSkipButton;
    /**
     * Starts a chat with the poster. It follows the same clickable rule as the option button.
     */
    private ImageButton mChatButton;
    /**
     * Its background switches to the "requesting" drawable while a chat request is in progress. It
     * goes back to the second drawable once the request finishes or is cancelled.
     */
    private ImageView mChatMainImage;
    /**
     * Shows the chat cost as a negative number, taken from local volt entry 101.
     */
    private TextView mChatVoltCount;
    /**
     * Opens the post form, or the random-chat dialog, or the feed category screen, depending on
     * which of these three buttons is pressed.
     */
    private ImageButton mNewMegaphoneButton;
    private ImageButton mNewChatButton;
    private ImageButton mNewFeedButton;
    /**
     * Location filter toggles. Their selection is stored in PREF_KEY_MEGAPHONE_LOCATION as "L",
     * "O", "B" or an empty string.
     */
    private ImageButton mLocationLocalButton;
    private ImageButton mLocationOverseasButton;
    /**
     * Gender filter toggles. Their selection is stored in PREF_KEY_MEGAPHONE_GENDER as "M", "F",
     * "B" or an empty string.
     */
    private ImageButton mGenderMaleButton;
    private ImageButton mGenderFemaleButton;
    /**
     * Shown as selected whenever the stored age filter is non-empty.
     */
    private ImageButton mAgeSearchButton;
    /**
     * Member volt balance, rewritten by every member-data response.
     */
    private TextView mMemberVoltCount;
    /**
     * VIP status icon. It is clickable, and opens the purchase dialog, only when the member is not
     * premium.
     */
    private ImageView mMemberVip;

    // Data Index
    private int index = 0;

    // Count
    int skipCount = 1;

    // Random Number
    int randomNumber = 0;

    // SHOW FULL SCREEN AD FLAG
    boolean showFullScreenAd = false;

    // Min Ticker Time
    private int minTickerTime = 5000;

    // Set when the user left the app through the ad
    boolean isAdView = false;

    // Go to previous back count
    int backCount = 3;

    // History
    int historySeq;

    // VOICE
    private MediaPlayer mPlayer = null;
    /**
     * Player states. mBtnStartPlayOnClick cycles them from stop to playing to pause and back to
     * playing. onCompletion and the fade-out steps return them to stop.
     */
    private static final int PLAY_STOP = 0;
    private static final int PLAYING = 1;
    private static final int PLAY_PAUSE = 2;
    /**
     * Read by updateUI for the icon and by the progress handler to decide whether to show the bar
     * full.
     */
    private int mPlayerState = PLAY_STOP;

    /**
     * Serves as the message code for mProgressHandler2, which ignores the code, and as the zero
     * progress value in updateUI.
     */
    private static final int REC_STOP = 0;
    /**
     * Clip duration in milliseconds, captured in onPrepared. The progress handler uses it to fill
     * the bar once playback has stopped.
     */
    int VoiceMaxPoint;

    // Age Search
    ArrayList ageList;

    /**
     * Shared failure listener for the item list, purchase confirm, review reward, chat-exists and
     * volt-consume requests. It shows the same fixed toast whichever request failed.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getActivity(), "Failure payment", Toast.LENGTH_SHORT).show();
        }
    };

    CircularProgressBar.ProgressAnimationListener circleAnimListener = new CircularProgressBar.ProgressAnimationListener() {
        @Override
        public void onAnimationFinish() {
        }

        @Override
        public void onAnimationProgress(int progress) {
        }

        @Override
        public void onAnimationStart() {
        }
    };

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static MainFragment newInstance(int page) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     Automatically Called When Fragment Starts
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity. onCreate needs it right away to build the interstitial ad, and
        // dialogs, animations and toasts use it later.
        this.mActivity = activity;
    }

    /**
     Automatically called on creation of fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the InterstitialAd and set the listener.
        interstitialAd = new InterstitialAd(mActivity);
        // Set the ad unit ID to load into the InterstitialAd.
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The ad listener below keeps an ad ready. When an ad is closed, it requests a new one at
        // once, so displayInterstitial can find one loaded next time.
        AdRequest.Builder builder = new AdRequest.Builder();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Once set, this flag stops the whole skip handler from doing anything. Nothing in
                // this class sets it back to false.
                isAdView = true;
            }
        });
        // Start loading the ad in the background.
        interstitialAd.loadAd(builder.build());
        newRandomNumber();

        // Google Analytics
        ((AppController)getActivity().getApplication()).getTracker()
                .setScreenName(MainFragment.this.getClass().getName());
        ((AppController)getActivity().getApplication()).getTracker()
                .send(new HitBuilders.AppViewBuilder().build());

        // Image Loader
        if (imageLoader == null) {
            // Fallback in case the field initializer got no loader from AppController.
            imageLoader = AppController.getInstance().getImageLoader();
        }
    }

    /**
     * required method for fragments.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_main, parent, false);
        return view;
    }

    /**
     * Executed immediately when the activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here, not in onCreateView, because getView() is only available once
        // onCreateView has returned.
        mNoticeText = (TextView)getView().findViewById(R.id.main_notice_textview);
        mMegaphoneLayout = (FrameLayout)getView().findViewById(R.id.main_megaphone_section);
        mText = (TextView)getView().findViewById(R.id.main_megaphone_text);
        mVoiceArea = (LinearLayout)getView().findViewById(R.id.main_megaphone_voice_area);
        mVoice = (ImageButton) getView().findViewById(R.id.main_megaphone_voice);
        mVoiceProgress = (ProgressBar) getView().findViewById(R.id.main_megaphone_voice_progress);
        mVoiceStartTime = (TextView) getView().findViewById(R.id.main_megaphone_voice_start_time);
        mVoiceEndTime = (TextView) getView().findViewById(R.id.main_megaphone_voice_end_time);
        mNicknameView = (TextView)getView().findViewById(R.id.main_megaphone_nickname_view);
        mLocationView = (TextView)getView().findViewById(R.id.main_megaphone_location_view);
        mImageView = (CircularImageView)getView().findViewById(R.id.main_megaphone_image_inner);
        mImageViewOver = (CircularImageView)getView().findViewById(R.id.main_megaphone_image_over);
        mOptionButton = (ImageButton)getView().findViewById(R.id.main_megaphone_option);
        mPrevButton = (ImageButton)getView().findViewById(R.id.main_megaphone_prev_button);
        mSkipButton = (ImageButton)getView().findViewById(R.id.main_megaphone_skip_button);
        mChatButton = (ImageButton)getView().findViewById(R.id.main_megaphone_chat_button);
        mChatMainImage = (ImageView) getView().findViewById(R.id.main_megaphone_chat_img);
        mChatVoltCount = (TextView) getView().findViewById(R.id.main_megaphone_chat_volt_consume_count);
        mNewMegaphoneButton = (ImageButton)getView().findViewById(R.id.new_megaphone_button);
        mNewChatButton = (ImageButton)getView().findViewById(R.id.new_chat_button);
        mNewFeedButton = (ImageButton)getView().findViewById(R.id.new_feed_button);
        mLocationLocalButton = (ImageButton)getView().findViewById(R.id.location_local_button);
        mLocationOverseasButton = (ImageButton)getView().findViewById(R.id.location_overseas_button);
        mGenderMaleButton = (ImageButton)getView().findViewById(R.id.gender_male_button);
        mGenderFemaleButton = (ImageButton)getView().findViewById(R.id.gender_female_button);
        mAgeSearchButton = (ImageButton) getView().findViewById(R.id.age_search_button);

        // Preference Values SET
        String locationPrefValue = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION");
        String genderPrefValue = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER");

        // Restores the location toggles from the stored filter. "B" selects both, "L" only local,
        // "O" only overseas, and any other set value clears both. When Utils.isNull reports no
        // value, both keep their layout defaults.
        if(!Utils.isNull(locationPrefValue)) {
            if(locationPrefValue.equals("B")) {
                mLocationLocalButton.setSelected(true);
                mLocationOverseasButton.setSelected(true);
            } else if (locationPrefValue.equals("L")) {
                mLocationLocalButton.setSelected(true);
                mLocationOverseasButton.setSelected(false);
            } else if (locationPrefValue.equals("O")) {
                mLocationLocalButton.setSelected(false);
                mLocationOverseasButton.setSelected(true);
            } else {
                mLocationLocalButton.setSelected(false);
                mLocationOverseasButton.setSelected(false);
            }
        }

        // Restores the gender toggles the same way: "B" selects both, "M" male, "F" female, and
        // any other set value clears both.
        if(!Utils.isNull(genderPrefValue)) {
            if(genderPrefValue.equals("B")) {
                mGenderMaleButton.setSelected(true);
                mGenderFemaleButton.setSelected(true);
            } else if (genderPrefValue.equals("M")) {
                mGenderMaleButton.setSelected(true);
                mGenderFemaleButton.setSelected(false);
            } else if (genderPrefValue.equals("F")) {
                mGenderMaleButton.setSelected(false);
                mGenderFemaleButton.setSelected(true);
            } else {
                mGenderMaleButton.setSelected(false);
                mGenderFemaleButton.setSelected(false);
            }
        }

        setAgeButtonStatus();

        // The prev button and the VIP icon get no listener here. getCountData assigns them once
        // the member's premium flag is known.
        mSkipButton.setOnClickListener(skipButtonOnClickListener);
        mChatButton.setOnClickListener(chatOnClickListener);
        mLocationLocalButton.setOnClickListener(locationLocalOnClickListener);
        mLocationOverseasButton.setOnClickListener(locationOverseasOnClickListener);
        mGenderMaleButton.setOnClickListener(genderMaleOnClickListener);
        mGenderFemaleButton.setOnClickListener(genderFemaleOnClickListener);
        mNewMegaphoneButton.setOnClickListener(addMegaphoneOnClickListener);
        mNewChatButton.setOnClickListener(addChatOnClickListener);
        mNewFeedButton.setOnClickListener(addFeedOnClickListener);
        mOptionButton.setOnClickListener(optionButtonOnClickListener);
        mVoice.setOnClickListener(voiceButtonOnClickListener);

        // The loading dialog must exist before getData runs, because successListener and
        // getImageListener hide it, and the filter toggles show and hide it.
        mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);
        // getData fetches the first post. getDataLocalTicker shows the notice and queues
        // tickerRunnable, which keeps reloading the notice every minTickerTime milliseconds.
        getData();
        getDataLocalTicker();

        // Announcement Icon Click Event
        getView().findViewById(R.id.main_notice_rabbit_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // From and to alpha are both 0.3, duration is zero and fill-after is on, so the overlay
        // stays at 30 percent opacity without any visible animation.
        AlphaAnimation outAnimation = new AlphaAnimation(0.3f, 0.3f);
        outAnimation.setDuration(0);
        outAnimation.setFillAfter(true);
        mImageViewOver.startAnimation(outAnimation);

        // Bound here so they exist before onResume, which runs after this method and calls
        // getCountData to write into them.
        mMemberVoltCount = (TextView)getView().findViewById(R.id.main_status_member_volt_count);
        mMemberVip = (ImageView) getView().findViewById(R.id.main_status_member_vip);

        // Fetches the item list that builds the VIP purchase dialog.
        getItemData();
        // Shows the chat cost with a leading minus. For example, a volt entry 101 quantity of 5
        // displays "-5".
        mChatVoltCount.setText("-" + Integer.toString(AppController.dbHelper.loadVoltData(101).getVoltQty()));

        // Age Select
        mAgeSearchButton.setOnClickListener(ageSearchClickListener);
    }

    /*
    Item Data Get Request
     */

    private void getItemData() {
        // GETs the item list and builds a new VIP ticket dialog from it. Only items of type 2 are
        // used: each one fills one of four price slots, chosen by item sequence, and wires that
        // slot to a purchase request.
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(
                "https://api.chat.example/item/lists",

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v("HTTP", "body is " + response.toString());

                        // Dialog Set -> VIP ticket
                        View dialogVipTicketView = AppController.coreViews.getDialogVipTicket();
                        // Created with getActivity(), so this response is expected to arrive while
                        // the fragment is still attached.
                        vipTicketPurchaseDialog = new CustomDialog(getActivity(), dialogVipTicketView);
                        vipTicketPurchaseDialog.setCanceledOnTouchOutside(true);

                        // 닫기 버튼 클릭
                        ImageButton btnvipTicketClose = (ImageButton) dialogVipTicketView.findViewById(R.id.dialog_vip_btn_close);
                        btnvipTicketClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vipTicketPurchaseDialog.dismiss();
                            }
                        });

                        // 클릭이벤트 전체부분
                        final LinearLayout btnAllPurchase = (LinearLayout) dialogVipTicketView.findViewById(R.id.dialog_vip_btn_purchase_wrap);

                        // 아이템 가격리스트
                        final TextView txtItem1 = (TextView) dialogVipTicketView.findViewById(R.id.dialog_vip_txt_item1);
                        final TextView txtItem2 = (TextView) dialogVipTicketView.findViewById(R.id.dialog_vip_txt_item2);
                        final TextView txtItem3 = (TextView) dialogVipTicketView.findViewById(R.id.dialog_vip_txt_item3);
                        final TextView txtItem4 = (TextView) dialogVipTicketView.findViewById(R.id.dialog_vip_txt_item4);

                        // 클릭 이벤트 1 ~ 4 까지
                        final LinearLayout btnItem1 = (LinearLayout) dialogVipTicketView.findViewById(R.id.dialog_vip_layout_btn1);
                        final LinearLayout btnItem2 = (LinearLayout) dialogVipTicketView.findViewById(R.id.dialog_vip_layout_btn2);
                        final LinearLayout btnItem3 = (LinearLayout) dialogVipTicketView.findViewById(R.id.dialog_vip_layout_btn3);
                        final LinearLayout btnItem4 = (LinearLayout) dialogVipTicketView.findViewById(R.id.dialog_vip_layout_btn4);

                        // 언어확인
                        final String eventLang = mActivity.getResources().getConfiguration().locale.getLanguage();

                        // Array Items Add
                        for (int i = 0; i <response.length(); ++i) {

                            // Parsing Errors
                            try {

                                // Parsing
                                final Item item = new Gson().fromJson(response.getJSONObject(i).toString(), Item.class);

                                // Each entry is parsed and handled in its own try, so a malformed
                                // entry is only printed and the remaining slots are still filled.
                                if(item != null) {

                                    // VIP Ticket Type == 2
                                    if (item.getItemType() == 2) {

                                        // Usage period
                                        String itemPeriod = "";

                                        // 기간 설정
                                        if(item.getItemPeriod() == 1) {
                                            // Turns the period into a display string: 1, 6, 12 and
                                            // 0 each map to their own resource, and any other
                                            // value leaves it empty.
                                            itemPeriod = getString(R.string.item_use_period_1);
                                        }
                                        else if(item.getItemPeriod() == 6) {
                                            itemPeriod = getString(R.string.item_use_period_6);
                                        }
                                        else if(item.getItemPeriod() == 12) {
                                            itemPeriod = getString(R.string.item_use_period_12);
                                        }
                                        else if(item.getItemPeriod() == 0) {
                                            itemPeriod = getString(R.string.item_use_period_0);
                                        }

                                        // Item parameters
                                        JSONObject itemParams = new JSONObject();
                                        try {
                                            itemParams.put("item_seq", Utils.getKeyEnc(Integer.toString(item.getItemSeq())));
                                            itemParams.put("item_code", item.getItemCode());
                                            itemParams.put("item_qty", item.getItemQty());
                                            itemParams.put("item_type", item.getItemType());
                                            itemParams.put("item_period", item.getItemPeriod());
                                            itemParams.put("mbr_seq", AppController.globals.getMember().getMbrSeq());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Analytics label for this item, reused when the buy
                                        // request succeeds. For a 12-month item it reads "click to
                                        // a purchase <12-month text>  <English name> button".
                                        final String eventMsg = "click to a purchase " + itemPeriod + "  " + item.getItemNameEn() + " button";

                                        // Item Purchase request
                                        View.OnClickListener purchaseClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                // The purchase request carries only the item
                                                // sequence in its body.
                                                JSONObject jsonParams = new JSONObject();
                                                try {
                                                    jsonParams.put("itemSeq", item.getItemSeq());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                JsonObjectRequest jsOBJRequest = new JsonObjectRequest(
                                                        Request.Method.POST,
                                                        "https://api.chat.example/item/buy/request",
                                                        jsonParams,

                                                        new Response.Listener <JSONObject> () {

                                                            @Override
                                                            public void onResponse(JSONObject response) {

                                                                Log.d("SOME_LOG", "onResponse = "+response.toString());
                                                                // The result's success field carries a product id
                                                                // here, not "true". When it is present, it is saved
                                                                // as PREF_KEY_ITEM_BUY_SEQ, and the REQ_CODE_SHOP
                                                                // result later sends it back as "seq".
                                                                RESTResult result = Utils.getResponse(response);
                                                                String productId = result.getSuccess();
                                                                if (!Utils.isNull(productId)) {
                                                                    AppController.getInstance().sendEvent("shop", "action:"+eventMsg, "label:"+eventMsg);
                                                                    AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", productId);
                                                                }
                                                            }
                                                        }, AppController.coreLogic.getErrorListener())
                                                {
                                                    /**
                                                     * Passing some request headers*
                                                     */
                                                    @Override
                                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                                        return AppController.coreLogic.createBasicAuthHeader();
                                                    }
                                                };

                                                // Adding request to request lists
                                                AppController.getInstance().addToRequestQueue(jsOBJRequest);
                                            }
                                        };

                                        // Price text and purchase button of the item slot
                                        TextView txtItem = null;
                                        LinearLayout btnItem = null;
                                        // Maps item sequences to slots: 5 goes to slot 1, 6 to 2,
                                        // 7 to 3 and 8 to 4. Any other sequence gets no slot and
                                        // no click listener.
                                        if (item.getItemSeq() == 5) {
                                            txtItem = txtItem1;
                                            btnItem = btnItem1;
                                        } else if (item.getItemSeq() == 6) {
                                            txtItem = txtItem2;
                                            btnItem = btnItem2;
                                        } else if (item.getItemSeq() == 7) {
                                            txtItem = txtItem3;
                                            btnItem = btnItem3;
                                        } else if (item.getItemSeq() == 8) {
                                            txtItem = txtItem4;
                                            btnItem = btnItem4;
                                        }

                                        if (txtItem != null) {
                                            // 가격설정 ( KO-한국어설정, EN-그외 영어설정 )
                                            if (item.getPrcKrw() != 0 && item.getPrcUsd() != 0) {
                                                if ("ko".equalsIgnoreCase(eventLang)) {
                                                    txtItem.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), eventLang) + "/" + itemPeriod + " " + item.getItemNameKo() +" 이용");
                                                } else {
                                                    txtItem.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), eventLang) + "/" + itemPeriod + " " + item.getItemNameEn() +" Use");
                                                }
                                            }

                                            // btnItem is never null here, because it is assigned
                                            // in the same branch as txtItem.
                                            btnItem.setOnClickListener(purchaseClickListener);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }

                    }
                }, errorListener) {

            /**
             * Passing some request headers*
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        // Queued through AppController. The response callback runs later, on the main thread.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    // Member Volt Count
    private void getCountData() {
        // GETs the member record and saves it both in the local DB and in globals, so later checks
        // of volts and premium see fresh values. It then updates the volt label and the
        // premium-dependent buttons.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chat.example/member/data",

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            RESTResult result = Utils.getResponse(response);
                            // Any failure while parsing or updating views is caught below and only
                            // printed, so the labels keep their previous values.
                            Member member = new Gson().fromJson(result.getResultObject().toString(), Member.class);
                            AppController.dbHelper.saveMember(member);
                            AppController.globals.setMember(member);

                            // Volt count
                            mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));

                            // Member Info Button
                            String member_vip_itempr = member.getItemPremium();
                            // A premium value of "Y" enables stepping back and makes the VIP icon
                            // inert. Any other non-null value sends both to the purchase dialog. A
                            // null value leaves both as they were.
                            if (member_vip_itempr != null) {
                                if(member_vip_itempr.equals("Y")) {
                                    // Prev Button
                                    mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_o);
                                    mPrevButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            fadeOutAndGetPrevData();
                                        }
                                    });

                                    // Membership Status
                                    mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
                                    mMemberVip.setOnClickListener(null);

                                } else {
                                    // Prev Button
                                    mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_x);
                                    mPrevButton.setOnClickListener(buyVipPremiumClickListener);

                                    // Membership Status
                                    mMemberVip.setImageResource(R.drawable.ic_status_member_vip_x);
                                    mMemberVip.setOnClickListener(buyVipPremiumClickListener);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, AppController.coreLogic.getErrorListener(mLoadingDialog))
        {
            /**
             * Passing some request headers*
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request lists
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // Refreshes the member on every resume, so the volt count and premium state update after
        // returning from the shop, a chat or the advertising screen.
        getCountData();
        super.onResume();
    }

    /**
     Executed immediately when the activity is started
     */

    @Override
    public void onStart() {
        super.onStart();
        // Removes any pending ticker callbacks before posting a new one, so only one ticker chain
        // runs after a restart. onStop removes it again while the fragment is not visible.
        mHandler.removeCallbacks(tickerRunnable);
        mHandler.postDelayed(tickerRunnable, minTickerTime);
    }

    /**
     * onStop
     */
    @Override
    public void onStop() {
        super.onStop();

        // Dismisses whichever dialog customDialog last held, so a volt confirmation or age dialog
        // does not stay open after the fragment stops.
        if(customDialog != null) {
            customDialog.dismiss();
        }
        mHandler.removeCallbacks(tickerRunnable);
    }

    @Override
    public void onDestroy() {
        // Releases the player's native resources and clears the reference. The progress handler
        // checks for null and stops ticking.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    // Results of megaphone add, purchase and app review
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the results of the post form, the store page opened for a review, and the shop.
        switch (requestCode) {

            case RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM:
                if(resultCode == mActivity.RESULT_OK) {
                    if("Y".equalsIgnoreCase(AppController.coreLogic.getPref("PREF_VALUE_REVIEW_APP_VIEW"))) {
                    }
                }
                break;

            case RequestCode.REQ_CODE_REVIEW_APP:
                // Returning from the store page checks how long the user was away before granting
                // the review reward.
                reviewAppResult();
                break;

            case RequestCode.REQ_CODE_SHOP:

                // Reapplies the app's chosen language to the resources before any strings below
                // are read. The alerts that follow therefore use that language.
                Configuration configuration = new Configuration();
                configuration.locale = new Locale(AppController.coreLogic.getLanguage());
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

                Activity activity = mActivity;
                // A non-OK result shows the failure alert. An OK result acts only when RESULT_CODE
                // is "100", and any other code does nothing.
                if (resultCode == Activity.RESULT_OK){
                    String resultCode2 = data.getStringExtra("RESULT_CODE");
                    String orderNo = data.getStringExtra("ORDER_NO");
                    String appParam = data.getStringExtra("APP_PARAM");
                    String currencyParam = data.getStringExtra("APP_IN_CRCY_PRC");

                    if(resultCode2.equals("100")) {

                        int itemType = 0;
                        int itemQty = 0;
                        int itemPeriod = 0;
                        String eventMsg = null;
                        String itemSeq = "";
                        String itemPeriodString = "";

                        try {
                            // APP_PARAM is a JSON string holding item_seq, item_type, item_qty and
                            // item_period. If parsing fails, the defaults stay, so itemSeq is ""
                            // and the period is 0, which labels the event "Forever".
                            JSONObject kcp_app_param = new JSONObject(appParam);
                            itemSeq = kcp_app_param.getString("item_seq");
                            itemType = kcp_app_param.getInt("item_type");
                            itemQty = kcp_app_param.getInt("item_qty");
                            itemPeriod = kcp_app_param.getInt("item_period");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 기간 설정
                        if(itemPeriod == 1) {
                            // Builds the period label for the analytics event. Periods other than
                            // 1, 6, 12 and 0 leave the label empty.
                            itemPeriodString = "1Month";
                        }
                        else if(itemPeriod == 6) {
                            itemPeriodString = "5Month";
                        }
                        else if(itemPeriod == 12) {
                            itemPeriodString = "1Year";
                        }
                        else if(itemPeriod == 0) {
                            itemPeriodString = "Forever";
                        }

                        eventMsg = itemPeriodString+" VIP Ticket purchase completion";
                        AppController.getInstance().sendEvent("shop", "action:"+eventMsg, "label:"+eventMsg);

                        // PURCHASE CONFIRM
                        JSONObject jsonParams = new JSONObject();
                        // The confirm request pairs the seq saved when the buy request succeeded
                        // with the item sequence and order number from the shop. The server call
                        // goes out as a PUT.
                        try {
                            jsonParams.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
                            jsonParams.put("itemSeq", itemSeq);
                            jsonParams.put("orderNo", orderNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JsonObjectRequest jsObjRequest= new JsonObjectRequest(
                                Request.Method.PUT,
                                "https://api.chat.example/item/buy/success",
                                jsonParams,

                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        RESTResult result = Utils.getResponse(response);

                                        // On success, getMemberData reloads the member, updates
                                        // the premium state and shows the success alert, and then
                                        // the VIP dialog closes. Any other result shows the
                                        // failure alert.
                                        if (result.getSuccess().equals("true")) {
                                            getMemberData();
                                            vipTicketPurchaseDialog.dismiss();

                                        } else {
                                            alert(getString(R.string.volt_code_buy_fail), mActivity);
                                        }

                                    }
                                }, errorListener)
                        {
                            /**
                             * Passing some request headers*
                             */
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return AppController.coreLogic.createBasicAuthHeader();
                            }
                        };
                        AppController.getInstance().addToRequestQueue(jsObjRequest);
                    }
                }
                else {
                    alert(getString(R.string.volt_code_buy_fail), mActivity);
                }
                break;
        }
        // Passed on to the superclass for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grants the review reward if the user stayed away long enough. The saved time is parsed with
     * the same pattern getDialogReviewApp stores it with, and diff / 1000 gives seconds. For
     * example, returning after 15,000 ms gives 15, which is at least 10, so the reward request is
     * sent.
     */
    private void reviewAppResult () {
        try {
            Date oldDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(AppController.coreLogic.getPref("PREF_VALUE_REVIEW_VIEW_TIME"));
            long diff = new Date().getTime() - oldDate.getTime();
            long diffHours = diff / 1000;
            if (diffHours >= 10) {
                JSONObject jsonParams = new JSONObject();
                try {
                    // Reward type 201, with its quantity and memo taken from local volt entry 201.
                    jsonParams.put("tp", 201);
                    jsonParams.put("qty", AppController.dbHelper.loadVoltData(201).getVoltQty());
                    jsonParams.put("memo", AppController.dbHelper.loadVoltData(201).getTitl());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsObjRequest= new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.chat.example/volts/provide",
                        jsonParams,

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                RESTResult result = Utils.getResponse(response);

                                if (result.getSuccess().equals("true")) {
                                    // Records that the review was rewarded, resyncs the volt
                                    // count, then shows the granted quantity in the alert text.
                                    AppController.coreLogic.setPref("PREF_VALUE_REVIEW_APP_VIEW", "Y");
                                    // Volt Count Synchronization
                                    getCountData();
                                    // 앱리뷰 액션
                                    String volt_count = MessageFormat.format(getResources().getString(R.string.dialog_message_volt_provide_success), AppController.dbHelper.loadVoltData(201).getVoltQty());
                                    // Successful Volt Alert
                                    alert(volt_count, mActivity);

                                }
                            }
                        }, errorListener)
                {
                    /**
                     * Passing some request headers*
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };
                AppController.getInstance().addToRequestQueue(jsObjRequest);
            }
        } catch (Exception ex) {
            // A missing or unparsable saved time ends up here, and no reward request is sent.
            ex.printStackTrace();
        }
    }

    /**
     * Shows a one-button message whose button closes it. It stores the dialog in the shared dialog
     * field, replacing whatever report, hide or block dialog that field held.
     */
    public void alert(String message, Context context) {
        dialog = new CustomDialog(mActivity, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * VIP Ticket Purchase Method
     */
    public void buyVipPremium() {
        // Shows the dialog built by getItemData's response, with the prices and purchase listeners
        // it set up.
        vipTicketPurchaseDialog.show();
    }

    /**
     * Member Info Request
     */
    private void getMemberData() {
        // Same member reload as getCountData, but it also updates the store menu views in the
        // activity and the ad layout, and it ends with the purchase success alert. It is called
        // only after a purchase is confirmed.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chat.example/member/data",

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            RESTResult result = Utils.getResponse(response);
                            Member member = new Gson().fromJson(result.getResultObject().toString(), Member.class);
                            AppController.dbHelper.saveMember(member);
                            AppController.globals.setMember(member);

                            // Volt count
                            mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));

                            // Store Menu
                            ImageView memVipItemRemainTimeIcon = (ImageView) getActivity().findViewById(R.id.store_img_vip_remain_time);
                            TextView memVipItemRemainTime = (TextView) getActivity().findViewById(R.id.store_txt_vip_remain_time);
                            RelativeLayout memberTypeLayout = (RelativeLayout) getActivity().findViewById(R.id.ad_layout_root);

                            // Member Info Button
                            String member_vip_itempr = member.getItemPremium();
                            if (member_vip_itempr != null) {
                                if(member_vip_itempr.equals("Y")) {
                                    // Prev Button
                                    mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_o);
                                    mPrevButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            fadeOutAndGetPrevData();
                                        }
                                    });

                                    // Membership Status
                                    mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
                                    mMemberVip.setOnClickListener(null);

                                    // Store Menu
                                    memVipItemRemainTimeIcon.setImageResource(R.drawable.ic_status_member_vip_o_remain_time);
                                    // Remain Time Check
                                    if(member.getItemPremiumDday() > 999) {
                                        memVipItemRemainTime.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_max));
                                    } else {
                                        memVipItemRemainTime.setText("D-" + member.getItemPremiumDday());
                                    }

                                    // Premium members get the ad layout hidden, and the other
                                    // branch makes it visible again.
                                    memberTypeLayout.setVisibility(View.GONE);

                                } else {
                                    // Prev Button
                                    mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_x);
                                    mPrevButton.setOnClickListener(buyVipPremiumClickListener);

                                    // Membership Status
                                    mMemberVip.setImageResource(R.drawable.ic_status_member_vip_x);
                                    mMemberVip.setOnClickListener(buyVipPremiumClickListener);

                                    // Store Menu
                                    memVipItemRemainTimeIcon.setImageResource(R.drawable.ic_status_member_vip_x_remain_time);
                                    memVipItemRemainTime.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_default));

                                    memberTypeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            // Alert
                            alert(getString(R.string.volt_code_buy_success), mActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs. The member state and labels stay as they were.
                Log.d("SOME_LOG", "MainFragment/onErrorResponse : " + error.toString());
            }
        })
        {
            /**
             * Passing some request headers*
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request lists
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Dialog Show
     */
    private void onLoadingShow() {
        // Used around filter changes and post loading to block touches while they run.
        mLoadingDialog.show();
    }

    /**
     * Dialog Hide
     */
    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }

    public void displayInterstitial() {
        // Shows the ad one second after the call, and only if an ad has already loaded. Otherwise
        // the call does nothing.
        if (interstitialAd.isLoaded()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    private void newRandomNumber() {
        // Stores Utils.randInt(7, 10) in randomNumber. The skip handler calls this each time its
        // counter resets.
        randomNumber = Utils.randInt(7, 10);
    }

    /**
     *  Get New Data
     */
    private void getData() {

        // Get Data From Globals
        Member member = AppController.globals.getMember();

        // The request body holds the member's country code and the three stored filters. For
        // example, local-only, male-only and ages 1 and 3 send ctryFg "L", genderFg "M" and schAge
        // "1,3". An unset filter is sent as whatever getPref returns for it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ctryCd", member.getCtryCd());
        params.put("ctryFg", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION"));
        params.put("genderFg", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER"));
        params.put("schAge", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE"));

        // Request a json response from the provided URL
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chat.example/megaphone/randomNew",
                new JSONObject(params),
                successListener,
                AppController.coreLogic.getErrorListener())
        {
            // Passing some request headers*
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     *  Get Previous Data
     */
    private void getPrevData() {

        // Loads the history entry for the current cursor and then moves the cursor to that entry's
        // own history sequence, so repeated calls walk through the saved posts.
        mData = AppController.dbHelper.getMegaphoneHistory(historySeq);

        if(mData != null) {
            historySeq = mData.getHistorySeq();

            // Posts without a picture are filled in here directly. Posts with a picture get their
            // text filled in by getImageListener once the bitmap arrives, and when ctg2 is set to
            // anything other than "self", no picture request is made.
            if (Utils.isNull(mData.getImg())) {
                mText.setText(mData.getCont());
                mNicknameView.setText(mData.getNinm());
                mNicknameView.setVisibility(View.VISIBLE);
                mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
                mLocationView.setVisibility(View.VISIBLE);
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner));
                if(index == 1) {
                    fadeIn();
                }
            } else {

                if (Utils.isNull(mData.getCtg2())) {
                    Log.d("SOME_LOG", "MainFragment/getPrevData/imageLoader : https://chat.example/files/megaphone/" + mData.getImg());
                    imageLoader.get("https://chat.example/files/megaphone/" + mData.getImg(), getImageListener(mImageView));
                } else {
                    if ("self".equals(mData.getCtg2())) {
                        Log.d("SOME_LOG", "MainFragment/getPrevData/imageLoader : https://chat.example/files/profile/" + mData.getImg());
                        imageLoader.get("https://chat.example/files/profile/" + mData.getImg(), getImageListener(mImageView));
                    }
                }
            }

            // The loading dialog is hidden right away, even if the picture is still loading.
            onLoadingHide();

            // The sequence is turned into a string first, so MessageFormat inserts it without
            // digit grouping. For example, 12345 stays "12345" instead of "12,345".
            String[] params = {""+mData.getRegMbrSeq()};
            String url_member_state = MessageFormat.format("https://openfire.chat.example/plugins/presence/status?jid={0}@chat.example&images=https://chat.example/files/openfire/--IMAGE--.png", params);
            imageLoader.get(url_member_state, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("SOME_LOG", "ChatListFragment/getPrevData/onErrorResponse");
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Log.d("SOME_LOG", "ChatListFragment/getPrevData/onResponse");
                    if (response.getBitmap() != null) {
                        RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
                        mNicknameView.setCompoundDrawablesWithIntrinsicBounds(avatar, null, null, null);
                    }
                }
            });

            // Re-enables the option and chat buttons, which an empty random response may have
            // turned off.
            mOptionButton.setClickable(true);
            mChatButton.setClickable(true);

            // Each step back uses up one of at most three. successListener adds one back for every
            // new post, capped at 3, so starting from 3, three steps reach 0 and
            // fadeOutAndGetPrevData then only shows the toast.
            backCount--;

        } else {
            // With no history entry, the cursor goes back to 0 and the user gets a "no data"
            // toast. The loading dialog shown by the fade-out is not hidden on this path.
            historySeq = 0;
            Toast.makeText(mActivity, getString(R.string.toast_data_not_exist), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     *  Get Local Ticker Data
     */
    private void getDataLocalTicker() {
        // Shows the notice stored in the local DB and makes it clickable when it has a link. It
        // then queues itself again through tickerRunnable, so each call schedules the next reload.
        final Bbs mTickerData = AppController.dbHelper.loadTicker();
        if(mTickerData != null) {
            mNoticeText.setText(mTickerData.getCont());
            mNoticeText.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_bottom));
            // Announcement Linkify Event
            String linkStr = mTickerData.getLink();
            if(!Utils.isNull(linkStr)) {
                final String link = linkStr;
                // Linkify marks any web addresses in the text. The click listener then handles the
                // stored link value separately from the text.
                Linkify.addLinks(mNoticeText, Linkify.WEB_URLS);
                mNoticeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two fixed action strings launch intents, the post form for a result and
                        // the feed screen. A value matching Patterns.WEB_URL opens a view intent.
                        // Any other link value makes the click do nothing.
                        if(link.equals("some.ACTION_MEGAPHONE_ADD")) {
                            Intent intent = new Intent("some.ACTION_MEGAPHONE_ADD");
                            startActivityForResult(intent, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);
                        } else if (link.equals("some.ACTION_FEED_ADD")) {
                            Intent intent = new Intent("some.ACTION_FEED_ADD");
                            startActivity(intent);
                        } else if (Patterns.WEB_URL.matcher(link).matches()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(mTickerData.getLink()));
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            // With no stored notice, a loading text is shown, and the notice is tried again after
            // the delay below.
            mNoticeText.setText(getResources().getString(R.string.loading));
        }

        // Reloads every minTickerTime milliseconds (5000 by default) until onStop removes the
        // callback.
        mHandler.postDelayed(tickerRunnable, minTickerTime);
    }

    /**
     * HANDLER
     */
    private final Handler mHandler = new Handler() {
        // Has no message cases. It serves only to post delayed runnables for the ticker and the
        // interstitial.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Posted by onStart and by getDataLocalTicker. Running it calls getDataLocalTicker, which
     * posts it again.
     */
    Runnable tickerRunnable = new Runnable() {
        @Override
        public void run() {
            getDataLocalTicker();
        }
    };

    /**
     * Listener
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Handles the random-post response. A result object becomes the new mData, fills the
            // views, and is saved to history. A missing result object leaves the previous mData in
            // place but disables the option and chat buttons.
            RESTResult result = Utils.getResponse(response);

            if(result.getResultObject() != null) {

                mData = new Gson().fromJson(result.getResultObject().toString(), Megaphone.class);

                // Unlike getPrevData, the text fields are filled in right away, and
                // getImageListener fills them again from mData if a picture loads.
                mText.setText(mData.getCont());
                mNicknameView.setText(mData.getNinm());
                mNicknameView.setVisibility(View.VISIBLE);
                mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
                mLocationView.setVisibility(View.VISIBLE);

                if (Utils.isNull(mData.getImg())) {
                    mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner));
                    // index becomes 1 only after the first skip, so the very first post at startup
                    // appears without a fade-in.
                    if(index == 1) {
                        fadeIn();
                    }
                } else {

                    if (Utils.isNull(mData.getCtg2())) {
                        Log.d("SOME_LOG", "MainFragment/successListener/imageLoader : https://chat.example/files/megaphone/" + mData.getImg());
                        imageLoader.get("https://chat.example/files/megaphone/" + mData.getImg(), getImageListener(mImageView));
                    } else {
                        if ("self".equals(mData.getCtg2())) {
                            Log.d("SOME_LOG", "MainFragment/successListener/imageLoader : https://chat.example/files/profile/" + mData.getImg());
                            imageLoader.get("https://chat.example/files/profile/" + mData.getImg(), getImageListener(mImageView));
                        }
                    }
                }

                // Status
                String url_olstate;
                // The status icon comes from the post's presence flag and uses a fixed online or
                // offline image URL.
                if(mData.isPresence()) {
                    url_olstate = "https://chat.example/files/openfire/online.png";
                } else {
                    url_olstate = "https://chat.example/files/openfire/offline.png";
                }
                imageLoader.get(url_olstate, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
                            mNicknameView.setCompoundDrawablesWithIntrinsicBounds(avatar, null, null, null);
                        }
                    }
                });

                mOptionButton.setClickable(true);
                mChatButton.setClickable(true);

                // The history id returned here becomes the cursor that getPrevData starts from on
                // the next back step.
                historySeq = AppController.dbHelper.saveMegaphoneHistory(mData);
                // Gives back one step-back allowance per new post, capped at 3. For example, 1
                // becomes 2, and 3 stays 3.
                backCount++;
                if(backCount > 3) {
                    backCount = 3;
                }
            } else {
                // The picture is faded back in even with no post, so it does not stay invisible
                // after a skip.
                if(index == 1) {
                    fadeIn();
                }
                mOptionButton.setClickable(false);
                mChatButton.setClickable(false);
            }

            // Runs for both outcomes, releasing the touch block set by the fade-out.
            onLoadingHide();
        }
    };

    /**
     *  Option Menu
     */
    private void showOptionDialog() {
        // Builds the option menu from a view supplied by coreViews and wires its three buttons
        // before showing it.
        View megaphoneOptionDialog = AppController.coreViews.getDialogMegaphoneOption();
        // Button
        Button report = (Button) megaphoneOptionDialog.findViewById(R.id.dialog_megaphone_report);
        report.setOnClickListener(reportButtonOnClickListener);
        Button block = (Button) megaphoneOptionDialog.findViewById(R.id.dialog_megaphone_block);
        block.setOnClickListener(blockButtonOnClickListener);
        Button hide = (Button) megaphoneOptionDialog.findViewById(R.id.dialog_megaphone_hide);
        hide.setOnClickListener(hideButtonOnClickListener);

        optionDialog = new CustomDialog(mActivity, megaphoneOptionDialog);
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.show();
    }

    /**
     Report Button Click Listener
     */
    View.OnClickListener reportButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the option menu and opens a report dialog built around a spinner of reasons.
            // The dialog stays in the shared dialog field until optionReportListener dismisses it.
            optionDialog.dismiss();
            View view = AppController.coreViews.getDialogMegaphoneReport();
            final Spinner spinner = (Spinner) view.findViewById(R.id.dialog_report_spinner);
            final RelativeLayout notSelected = (RelativeLayout) view.findViewById(R.id.dialog_report_error_section);
            notSelected.setVisibility(View.INVISIBLE);
            dialog = new CustomDialog(mActivity, getString(R.string.dialog_title_report), view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The spinner's selected id is sent as kd, and its selected text as memo,
                    // together with the current post's bbsSeq.
                    long selectedID = spinner.getSelectedItemId();
                    String selectedText = (String)spinner.getSelectedItem();

                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("bbsSeq", mData.getBbsSeq());
                        jsonParams.put("kd", selectedID);
                        jsonParams.put("memo", selectedText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsObjRequest= new JsonObjectRequest(
                            Request.Method.POST,
                            "https://api.chat.example/megaphone/report",
                            jsonParams,

                            optionReportListener, AppController.coreLogic.getErrorListener())

                    {
                        /**
                         * Passing some request headers*
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };
                    AppController.getInstance().addToRequestQueue(jsObjRequest);

                }
            }, getString(R.string.btn_txt_submit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the report dialog without sending anything.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    Response.Listener<JSONObject> optionReportListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // The response body is not checked: any success response closes the report dialog and
            // thanks the user.
            dialog.dismiss();
            secondDialog = new CustomDialog(mActivity, getString(R.string.dialog_title_thankyou), getString(R.string.dialog_message_report_success), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK calls getData directly, without the fade-out, so the reported post is
                    // replaced as soon as the next response arrives.
                    getData();
                    secondDialog.dismiss();
                }
            }, getString(R.string.btn_ok));
            secondDialog.show();

        }
    };

    /**
     Hide Button Click Listener
     */
    View.OnClickListener hideButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the option menu and asks for confirmation. Confirming POSTs the current
            // post's bbsSeq to the hide endpoint.
            optionDialog.dismiss();
            dialog = new CustomDialog(mActivity, getString(R.string.dialog_title_hide), getString(R.string.dialog_message_hide), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("bbsSeq", mData.getBbsSeq());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsObjRequest= new JsonObjectRequest(
                            Request.Method.POST,
                            "https://api.chat.example/megaphone/hide",
                            jsonParams,

                            optionHideListener, AppController.coreLogic.getErrorListener())

                    {
                        /**
                         * Passing some request headers*
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };
                    AppController.getInstance().addToRequestQueue(jsObjRequest);

                }
            }, getString(R.string.dialog_button_hide), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     Block Button Click Listener
     */
    View.OnClickListener blockButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the option menu and asks for confirmation. Confirming POSTs the current
            // post's bbsSeq to the block endpoint.
            optionDialog.dismiss();
            dialog = new CustomDialog(mActivity, getString(R.string.dialog_title_block), getString(R.string.dialog_message_block), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("bbsSeq", mData.getBbsSeq());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsObjRequest= new JsonObjectRequest(
                            Request.Method.POST,
                            "https://api.chat.example/megaphone/block",
                            jsonParams,

                            optionBlockListener, AppController.coreLogic.getErrorListener())

                    {
                        /**
                         * Passing some request headers*
                         */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };
                    AppController.getInstance().addToRequestQueue(jsObjRequest);

                }
            }, getString(R.string.dialog_button_block), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    Response.Listener<JSONObject> optionBlockListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Any success response closes the confirmation, fades out and fetches the next post,
            // and shows a toast.
            dialog.dismiss();
            fadeOutAndGetData();
            Toast.makeText(mActivity, getString(R.string.toast_success_block), Toast.LENGTH_SHORT).show();
        }
    };

    Response.Listener<JSONObject> optionHideListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Any success response closes the confirmation, fades out and fetches the next post,
            // and shows a toast.
            dialog.dismiss();
            fadeOutAndGetData();
            Toast.makeText(mActivity, getString(R.string.toast_success_hide), Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener chatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no post loaded the click does nothing. On the member's own post it shows a
            // toast instead of starting a chat.
            if(mData == null) {
                return;
            }
            if(mData.getRegMbrSeq() == AppController.globals.getMember().getMbrSeq()) {
                Toast.makeText(mActivity, R.string.toast_megaphone_my_contents, Toast.LENGTH_LONG).show();
            } else {
                AppController.getInstance().sendEvent("chat", "action:"+"click to a chat button", "label:"+"click to a chat button");
                // Shows the "requesting" image until the request below either moves to a chat or
                // is cancelled.
                mChatMainImage.setBackgroundResource(R.drawable.img_main_megaphone_chat);

                // The "{0,number,#}" pattern formats the sequence without grouping, so 12345 gives
                // ".../exist/12345".
                String url_chat_exist = MessageFormat.format("https://api.chat.example/member/chat/exist/{0,number,#}", Integer.valueOf(mData.getRegMbrSeq()));

                // Request a json response from the provided URL
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                        Request.Method.GET,
                        url_chat_exist,
                        (JSONObject) null,

                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                RESTResult result = Utils.getResponse(response);
                                // Saves the poster's country for that member before checking the
                                // result, so the location is stored even when no chat exists yet.
                                AppController.dbHelper.saveLocation(mData.getRegMbrSeq(), mData.getCtryCd());

                                // An existing chat opens directly at no cost. Otherwise the
                                // volt-cost confirmation is shown.
                                if (result.getSuccess().equals("true")) {
                                    IFConversationActivity.moveToChat(getActivity());
                                    mChatMainImage.setBackgroundResource(R.drawable.img_main_megaphone_chat_2);
                                    AppController.getInstance().sendEvent("chat", "action:"+"chat request completion", "label:"+"chat request completion");
                                } else {
                                    getDialogChatRequest();
                                }
                            }
                        }, errorListener)

                {
                    /**
                     * Passing some request headers*
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq);

            }
        }
    };

    /**
     Location Button Listener - L ( local )
     */
    View.OnClickListener locationLocalOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles local. Turning it on also turns overseas off and records "L". Both selected
            // stores "B", and neither selected stores "". The new value takes effect the next time
            // getData runs.
            onLoadingShow(); // Disabled touch
            mLocationLocalButton.setSelected(!mLocationLocalButton.isSelected());
            String loc = "";

            if(mLocationLocalButton.isSelected()) {
                mLocationOverseasButton.setSelected(false);
                loc = "L";
            }

            if(mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
            } else if(!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", loc);
            }
            onLoadingHide();
        }
    };

    /**
     Location Button Listener - O ( oversea )
     */
    View.OnClickListener locationOverseasOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the local toggle: turning overseas on turns local off and records "O",
            // with the same "B" and "" rules.
            onLoadingShow(); // Disabled touch
            mLocationOverseasButton.setSelected(!mLocationOverseasButton.isSelected());
            String loc = "";

            if(mLocationOverseasButton.isSelected()) {
                mLocationLocalButton.setSelected(false);
                loc = "O";
            }

            if(mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
            } else if(!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", loc);
            }
            onLoadingHide();
        }
    };

    /**
     * Gender Button Listener - Male
    */
    View.OnClickListener genderMaleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles male. Turning it on also turns female off and records "M". Both selected
            // stores "B", and neither stores "". Like the location filter, it only applies to the
            // next fetch.
            onLoadingShow(); // Disabled touch
            mGenderMaleButton.setSelected(!mGenderMaleButton.isSelected());
            String gen = "";

            if(mGenderMaleButton.isSelected()) {
                mGenderFemaleButton.setSelected(false);
                gen = "M";
            }

            if(mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
            } else if(!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", gen);
            }
            onLoadingHide();
        }
    };

    /**
     Gender Button Listener - Female
     */
    View.OnClickListener genderFemaleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the male toggle: turning female on turns male off and records "F".
            onLoadingShow(); // Disabled touch
            mGenderFemaleButton.setSelected(!mGenderFemaleButton.isSelected());
            String gen = "";

            if(mGenderFemaleButton.isSelected()) {
                mGenderMaleButton.setSelected(false);
                gen = "F";
            }

            if(mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
            } else if(!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", gen);
            }
            onLoadingHide();
        }
    };

    View.OnClickListener addMegaphoneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opened for a result, so onActivityResult handles the form's return under
            // REQ_CODE_MEGAPHONE_ADD_FORM.
            Intent i = new Intent(mActivity, MegaphoneAddFormActivity.class);
            startActivityForResult(i, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);
            AppController.getInstance().sendEvent("megaphone", "action:"+"click to create a megaphone button", "label:"+"click to create a megaphone button");
        }
    };

    View.OnClickListener addChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // chatDialog is assigned before show(), which the start button's listener needs
            // because it reads the dialog's radio groups.
            View chatDialogView = AppController.coreViews.getDialogChatRandom();
            chatDialog = new CustomDialog(getActivity(), getString(R.string.random_inform), chatDialogView, buttonChatRequestOnClickListener(), getString(R.string.dialog_button_chat_start));
            chatDialog.setCanceledOnTouchOutside(true);
            chatDialog.show();
        }
    };

    View.OnClickListener addFeedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the feed category screen under REQ_CODE_FEED_CATEGORY.
            Intent j = new Intent(mActivity, FeedCategoryActivity.class);
            startActivityForResult(j, RequestCode.REQ_CODE_FEED_CATEGORY);
        }
    };

    View.OnClickListener skipButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves to the next post, with ad gating for non-premium members. index is set to 1 so
            // that every later load fades in. Every path below that advances calls
            // fadeOutAndGetData.
            Log.d("STEP", "MainFragment/skipButtonOnClickListener/onClick");
            index = 1;
            showFullScreenAd = false;

            if (!isAdView) {
                // Premium members also count skips, but the ad check requires a non-premium flag,
                // so in this branch every click advances to the next post.
                if ("Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())) {
                    skipCount++;
                    if (skipCount > 10) {
                        newRandomNumber();
                        skipCount = 0;
                        showFullScreenAd = true;
                    }
                    if (!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium()) && showFullScreenAd) {
                        Intent i = new Intent(mActivity, AdvertisingActivity.class);
                        startActivity(i);
                    } else {
                        fadeOutAndGetData();
                    }
                    AppController.getInstance().sendEvent("megaphone", "action:" + "megaphone skip", "lavel:" + "megaphone skip");

                } else {

                    // A positive stored remaining time means an advertising session may still be
                    // running.
                    if (AppController.coreLogic.getPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME") > 0) {
                        try {

                            if (!Utils.isNull(AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_END_TIME"))) {

                                long current_time = System.currentTimeMillis();
                                // Remaining whole seconds until the stored end time in
                                // milliseconds. For example, an end time 42,500 ms ahead gives 42,
                                // which is stored, and the advertising screen opens instead of the
                                // next post.
                                int remaining_time = (int) ((Long.parseLong(AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_END_TIME")) - current_time) / 1000);

                                if (remaining_time > 0) {
                                    AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", remaining_time);
                                    Intent i = new Intent(mActivity, AdvertisingActivity.class);
                                    startActivity(i);
                                } else {
                                    // The stored time has run out, so the remaining time is
                                    // cleared and the normal skip count applies.
                                    AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", 0);
                                    skipCount++;
                                    if (skipCount > 10) {
                                        newRandomNumber();
                                        skipCount = 0;
                                        showFullScreenAd = true;
                                    }
                                    if (!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium()) && showFullScreenAd) {
                                        Intent i = new Intent(mActivity, AdvertisingActivity.class);
                                        startActivity(i);
                                    } else {
                                        fadeOutAndGetData();
                                    }
                                    AppController.getInstance().sendEvent("megaphone", "action:" + "megaphone skip", "lavel:" + "megaphone skip");
                                }
                            } else {
                                // No end time was stored, so the remaining time is cleared and the
                                // normal skip count applies.
                                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", 0);
                                skipCount++;
                                if (skipCount > 10) {
                                    newRandomNumber();
                                    skipCount = 0;
                                    showFullScreenAd = true;
                                }
                                if (!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium()) && showFullScreenAd) {
                                    Intent i = new Intent(mActivity, AdvertisingActivity.class);
                                    startActivity(i);
                                } else {
                                    fadeOutAndGetData();
                                }
                                AppController.getInstance().sendEvent("megaphone", "action:" + "megaphone skip", "lavel:" + "megaphone skip");
                            }
                        } catch(Exception e) {
                            // An unparsable end time ends up here, and the click does nothing.
                            e.printStackTrace();
                        }
                    } else {
                        // Counter starts at 1, so the tenth skip raises it to 11, resets it to 0
                        // and opens the advertising screen instead of the next post. After a
                        // reset, the eleventh skip triggers it again.
                        skipCount++;
                        if (skipCount > 10) {
                            newRandomNumber();
                            skipCount = 0;
                            showFullScreenAd = true;
                        }
                        if (!"Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium()) && showFullScreenAd) {
                            Intent i = new Intent(mActivity, AdvertisingActivity.class);
                            startActivity(i);
                        } else {
                            fadeOutAndGetData();
                        }
                        AppController.getInstance().sendEvent("megaphone", "action:" + "megaphone skip", "lavel:" + "megaphone skip");
                    }
                }
            }
        }
    };

    View.OnClickListener optionButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guards as the chat button: nothing without a post, and a toast on the member's
            // own post.
            if(mData == null) {
                return;
            }
            if(mData.getRegMbrSeq() == AppController.globals.getMember().getMbrSeq()) {
                Toast.makeText(mActivity, R.string.toast_megaphone_my_contents, Toast.LENGTH_LONG).show();
            } else {
                showOptionDialog();
            }
        }
    };

    /**
     Voice Listener
     */
    View.OnClickListener voiceButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Member member = AppController.globals.getMember();
            // Each press moves the player one step through stop, playing and pause.
            mBtnStartPlayOnClick();
        }
    };

    private void getDialogChatRequest() {
        // The title carries the poster's nickname, and the message carries the chat cost from volt
        // entry 101 and the member's current balance.
        String title = MessageFormat.format(getString(R.string.dialog_volt_use_chat_title), mData.getNinm());

        String message = MessageFormat.format(getString(R.string.dialog_volt_use_chat_message),
                AppController.dbHelper.loadVoltData(101).getVoltQty(), AppController.globals.getMember().getVoltCount());
        customDialog = new CustomDialog(getActivity(), title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, a balance of 3 against a cost of 5 opens the shortage dialog, while
                // a balance of 10 spends 5 through consumeChatVolt. On that path the dialog stays
                // open until the consume response closes it.
                final int voltCount = AppController.globals.getMember().getVoltCount();
                final int chatConsumeCount = AppController.dbHelper.loadVoltData(101).getVoltQty();

                // Not enough volt
                if(voltCount < chatConsumeCount) {
                    customDialog.dismiss();
                    getDialogChatVoltUseFail();
                    AppController.getInstance().sendEvent("chat", "action:"+"chat request failed - bolt shortage", "label:"+"action:chat request failed - bolt shortage");
                } else {
                    consumeChatVolt(chatConsumeCount);
                }
            }
        }, getString(R.string.dialog_button_chat_request), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mChatMainImage.setBackgroundResource(R.drawable.img_main_megaphone_chat_2);
            }
        });
        // Cancelling by back press or an outside touch also restores the chat image.
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mChatMainImage.setBackgroundResource(R.drawable.img_main_megaphone_chat_2);
            }
        });
        customDialog.show();
    }

    private void getDialogChatVoltUseFail() {
        String title = getString(R.string.dialog_volt_use_fail_title);

        // The message shows the current volt balance. "Yes" opens the shop screen with a plain
        // startActivity, so onActivityResult's shop case does not run for it.
        String message = MessageFormat.format(getString(R.string.dialog_volt_use_fail_message), AppController.globals.getMember().getVoltCount());
        voltUseFailDialog = new CustomDialog(getActivity(), title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(
                        getActivity(), SettingShopActivity.class));
                voltUseFailDialog.dismiss();
            }
        }, getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltUseFailDialog.dismiss();
            }
        }, getString(R.string.no));
        voltUseFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mChatMainImage.setBackgroundResource(R.drawable.img_main_megaphone_chat_2);
            }
        });
        voltUseFailDialog.show();
    }

    private View.OnClickListener buttonChatRequestOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The radio groups come from chatDialog, and the checked ids map to codes. Gender
                // 1, 2 and 3 give M, B and F. Age 1 and 2 give S and A. Location 1 and 2 give N
                // and A. An unchecked group leaves its code empty.
                RadioGroup genderRadioGroup = (RadioGroup) chatDialog.findViewById(R.id.rg_gender);
                RadioGroup ageRadioGroup = (RadioGroup) chatDialog.findViewById(R.id.rg_age);
                RadioGroup locationRadioGroup = (RadioGroup) chatDialog.findViewById(R.id.rg_location);
                String gender = "";
                String age = "";
                String location = "";

                switch(genderRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rd_gender1:
                        gender = "M";
                        break;
                    case R.id.rd_gender2:
                        gender = "B";
                        break;
                    case R.id.rd_gender3:
                        gender = "F";
                    default:
                        break;
                }

                switch (ageRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rd_age1:
                        age = "S";
                        break;
                    case R.id.rd_age2:
                        age = "A";
                        break;
                    default:
                        break;
                }

                switch (locationRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_location1:
                        location = "N";
                        break;
                    case R.id.rb_location2:
                        location = "A";
                        break;
                    default:
                        break;
                }

                // For member 42 with male selected and nothing else, the URL ends in
                // "/mbrSeq/42/gender/M/age//location/".
                String url_chat_random = "https://api.chat.example/member/random/mbrSeq/" + AppController.globals.getMember().getMbrSeq()
                        + "/gender/" + gender + "/age/" + age + "/location/" + location;

                JSONObject chatData = new JSONObject();

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                        Request.Method.GET,
                        url_chat_random,
                        chatData,

                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                Log.d("SOME_LOG", "onResponse = "+response.toString());
                                // The whole response is parsed as the matched member, not through
                                // RESTResult, and stored as the other member before moving to the
                                // chat.
                                Member otherMember = new Gson().fromJson(response.toString(), Member.class);
                                AppController.globals.setOtherMember(otherMember);

                                // If the fragment has been detached while waiting, the dialog and
                                // navigation are skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                chatDialog.dismiss();
                                IFConversationActivity.moveToChat(getActivity());
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure, including a timeout, asks the user to change the match
                        // conditions.
                        Log.d("SOME_LOG", "onErrorResponse = "+error.toString());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.toast_random_change_condition, Toast.LENGTH_LONG).show();
                        }
                        VolleyLog.d("SOME_LOG", error.toString());
                    }
                })

                {
                    /**
                     * Passing some request headers*
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };

                // Adding request to request queue
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
                // Queued with the 30-second timeout and zero retries set just above, so the match
                // request is sent only once.
                AppController.getInstance().addToRequestQueue(jsObjRequest);
            }
        };
    }

    private void consumeChatVolt(int volt_qty) {
        // The consume request uses volt entry 101's code and memo together with the quantity
        // passed in.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("voltCd", AppController.dbHelper.loadVoltData(101).getVoltCd());
            jsonParams.put("qty", volt_qty);
            jsonParams.put("memo", AppController.dbHelper.loadVoltData(101).getTitl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.chat.example/volts/consume", jsonParams,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result = Utils.getResponse(response);
                        // On success, the balance is resynced, the chat opens, the image is
                        // restored and the confirmation closes. Any other result leaves the
                        // confirmation open.
                        if (result.getSuccess().equals("true")) {

                            // Volt Count Synchronization
                            getCountData();

                            IFConversationActivity.moveToChat(getActivity());
                            mChatMainImage.setBackgroundResource(R.drawable.img_main_megaphone_chat_2);
                            customDialog.dismiss();
                            AppController.getInstance().sendEvent("chat", "action:"+"chat request completion", "label:"+"chat request completion");
                        }
                    }
                }, errorListener){

            /**
             * Passing some request headers*
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * App Review Dialog
     */
    private void getDialogReviewApp() {
        // Builds the review prompt. Its message shows the reward quantity from volt entry 201.
        View reviewAppDialogView = AppController.coreViews.getDialogReviewApp();
        reviewAppDialog = new CustomDialog(getActivity(), reviewAppDialogView);
        reviewAppDialog.setCanceledOnTouchOutside(true);

        // Dialog Close
        ImageButton btnReviewAppClose = (ImageButton) reviewAppDialogView.findViewById(R.id.dialog_review_app_btn_close);
        btnReviewAppClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviewAppDialog.dismiss();
            }
        });

        // message
        TextView txtMessage = (TextView)reviewAppDialogView.findViewById(R.id.dialog_review_app_txt_message);
        String volt_count = MessageFormat.format(getResources().getString(R.string.dialog_review_app_message), AppController.dbHelper.loadVoltData(201).getVoltQty());
        txtMessage.setText(volt_count);

        // Play Store
        LinearLayout btnReviewAppMarket = (LinearLayout) reviewAppDialogView.findViewById(R.id.dialog_review_app_btn_market);
        btnReviewAppMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save Status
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
     *  ImageLoader listener for the megaphone image
     */
    private ImageLoader.ImageListener getImageListener(final CircularImageView imageView) {
        // Volley's ImageLoader first calls onResponse with a null bitmap when the image is not
        // cached, and calls it again once it loads, so only a non-null bitmap is acted on.
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

                if (response.getBitmap() != null) {

                    // The bitmap is resized through Utils with 960 as the target size before it is
                    // drawn.
                    Bitmap bitmap = Utils.getAutoSampleSizeBitmap(response.getBitmap(), 960);

                    // 무료 사용자인 경우
                    String member_vip_itempr = AppController.globals.getMember().getItemPremium();
                    // Members whose premium value is set but not "Y" get the picture blurred with
                    // radius 7. A null value leaves it sharp.
                    if(member_vip_itempr != null) {
                        if (!member_vip_itempr.equals("Y")) {
                            bitmap = Blur.fastblur(mActivity, bitmap, 7);
                        }
                    }

                    // Text comes from the current mData, so it reflects whichever post was loaded
                    // last when the picture arrives.
                    mText.setText(mData.getCont());
                    mNicknameView.setText(mData.getNinm());
                    mNicknameView.setVisibility(View.VISIBLE);
                    mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
                    mLocationView.setVisibility(View.VISIBLE);

                    // Voice
                    if(Utils.isNull(mData.getVoice())) {
                        mText.setVisibility(View.VISIBLE);
                        mVoiceArea.setVisibility(View.GONE);
                    } else {
                        mText.setVisibility(View.GONE);
                        mVoiceArea.setVisibility(View.VISIBLE);
                        final String voiceUrl = "https://chat.example/files/voice/" + mData.getVoice();
                    }

                    RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(bitmap);
                    imageView.setImageDrawable(avatar);
                    imageView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
                    mImageView.setVisibility(View.VISIBLE);
                    // The fade-in runs only after the first skip, matching the no-picture path in
                    // successListener.
                    if(index == 1) {
                        fadeIn();
                    }

                    // The player is prepared only for posts with a voice clip, after the views are
                    // ready.
                    if(!Utils.isNull(mData.getVoice())) {
                        initMediaPlayer(); // Preparing mediaplayer
                    }

                    onLoadingHide();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the placeholder picture is shown. successListener has already hidden
                // the loading dialog for this case.
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner));
            }
        };
    }

    /**
     * Fade in
     */
    private void fadeIn() {
        // Plays the fade-in animation on the post picture and makes it visible when the animation
        // ends. This undoes the INVISIBLE set at the end of a fade-out.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mImageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Animation Start
        mImageView.startAnimation(fadeInAnimation);
    }

    /**
     * Fade out and get data
     */
    private void fadeOutAndGetData() {
        // Clears the current post and stops the player state at the start of the fade-out. getData
        // is also called at the start, so the request overlaps the animation. At the end, the
        // picture is left invisible until fadeIn runs.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onLoadingShow(); // Disabled touch
                mText.setText("");
                mVoiceArea.setVisibility(View.GONE);
                mPlayerState = PLAY_STOP;
                updateUI();
                mVoiceProgress.setProgress(0);
                mNicknameView.setText("");
                mNicknameView.setVisibility(View.INVISIBLE);
                mLocationView.setText("");
                mLocationView.setVisibility(View.INVISIBLE);
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner));
                getData();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Animation Start
        mImageView.startAnimation(fadeOutAnimation);
    }

    /**
     * Fade out and get previous data
     */
    private void fadeOutAndGetPrevData() {
        // Works only while backCount is positive. Unlike fadeOutAndGetData, it keeps the current
        // picture during the fade, and getPrevData replaces it.
        if(backCount > 0) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    onLoadingShow(); // Disabled touch
                    mText.setText("");
                    mVoiceArea.setVisibility(View.GONE);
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
                public void onAnimationEnd(Animation animation) {
                    mImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Animation Start
            mImageView.startAnimation(fadeOutAnimation);
        } else {
            Toast.makeText(mActivity, getString(R.string.toast_data_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A press in the stopped or paused state starts playback, and a press while playing pauses it.
     * Each branch updates the icon after the state change.
     */
    private void mBtnStartPlayOnClick() {
        // 플레이어 상태 처리 (mPlayState)
        if (mPlayerState == PLAY_STOP) {
            // 처음생태일때는 start 동작
            mPlayerState = PLAYING;
            startPlay();
            updateUI();

        } else if (mPlayerState == PLAYING) {
            mPlayerState = PLAY_PAUSE;
            pausePlay();
            updateUI();

        } else if (mPlayerState == PLAY_PAUSE) {
            mPlayerState = PLAYING;
            startPlay();
            updateUI();
        }
    }

    private void initMediaPlayer() {
        // Reuses an existing player after reset() or creates one. Either way the completion
        // listener is set again before a new data source is set.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        mPlayer.setOnCompletionListener(this);

        final String voiceUrl = "https://chat.example/files/voice/" + mData.getVoice();

        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 모드 설정
            mPlayer.setDataSource(voiceUrl);

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Voice duration
                    VoiceMaxPoint = mp.getDuration();
                    mVoiceProgress.setMax(VoiceMaxPoint);

                    // For a duration of 83,500 ms this gives 83 seconds, which is minute 1 and
                    // second 23, displayed as "01:23".
                    int minute = (VoiceMaxPoint / 1000) / 60;
                    int second = (VoiceMaxPoint / 1000) % 60;
                    String m = minute + ":";
                    if(minute < 10) m = "0" + m;
                    String s = String.valueOf(second);
                    if(second < 10) s = "0" + s;

                    mVoiceStartTime.setText("00:00");
                    mVoiceEndTime.setText(m + s);
                }
            });
            // Prepares in the background. onPrepared fills in the duration, and any exception
            // while setting up is only logged.
            mPlayer.prepareAsync();

        } catch (Exception e) {
            Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> " + e);
        }
    }

    // 실제 플레이 동작 실행
    private void startPlay() {
        Log.v("ProgressRecorder", "startPlay().....");
        try {
            // The first progress tick comes after 100 ms, and the handler keeps ticking while the
            // player is playing.
            mPlayer.start();
            mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 100);
        } catch(Exception e) { // 예외처리
            e.printStackTrace();
            Toast.makeText(getActivity(), "error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlay() {
        Log.v("ProgressRecorder", "pausePlay().....");
        // An immediate tick updates the bar to the paused position. Since the player is no longer
        // playing, ticking stops after that tick.
        mPlayer.pause();
        mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 0);
    }

    Handler mProgressHandler2 = new Handler() {
        public void handleMessage(Message msg) {

            // Stops when the player has been released.
            if(mPlayer == null) {
                return;
            }

            // Voice Progress Timer Execution
            int timer = mPlayer.getCurrentPosition() / 1000;
            String timerSec = "10";
            if(timer < 10) {
                // For example, 7 seconds in shows "00:07".
                timerSec = 0 + String.valueOf(timer);
            }
            mVoiceStartTime.setText("00:" + timerSec);
            mVoiceProgress.setProgress(mPlayer.getCurrentPosition());

            try {

                // Progress Handler Execution
                if (mPlayer.isPlaying()) {
                    // Reschedules every 100 ms only while the player is playing, so pausing or
                    // completion ends the loop.
                    mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 100);
                }

                // onCompletion queues this tick before calling updateUI, so the tick runs after
                // updateUI's reset and leaves the bar full once a clip ends.
                if (mPlayerState == PLAY_STOP) {
                    mVoiceProgress.setProgress(VoiceMaxPoint);
                }

            } catch(Exception e) { // 예외처리
            }
        }
    };

    public void onCompletion(MediaPlayer mp) {
        // Marks playback as stopped, queues a final progress tick and restores the play icon.
        mPlayerState = PLAY_STOP;
        mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 0);
        updateUI();
    }

    private void updateUI() {
        // Play icon change
        if(mPlayerState == PLAY_STOP) {
            // The stopped state also resets the elapsed label and the progress bar. REC_STOP is 0
            // here.
            mVoice.setImageResource(R.drawable.megaphone_voice_play_icon);
            // Progress Init
            mVoiceStartTime.setText("00:00");
            mVoiceProgress.setProgress(REC_STOP);

        } else if (mPlayerState == PLAYING) {
            mVoice.setImageResource(R.drawable.megaphone_voice_pause_icon);

        } else if (mPlayerState == PLAY_PAUSE) {
            mVoice.setImageResource(R.drawable.megaphone_voice_play_icon);
        }
    }

    View.OnClickListener buyVipPremiumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the purchase dialog only for members whose premium value is not "Y".
            final Member member = AppController.globals.getMember();
            if(!member.getItemPremium().equals("Y")) {
                buyVipPremium();
            }
        }
    };

    private void setAgeButtonStatus() {
        // The button is selected when a non-empty age list is stored. For example, "2,5" selects
        // it, and an unset value clears it.
        String age = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE");
        if(!Utils.isNull(age)) {
            String[] strs = age.split(",");
            if (strs != null && strs.length > 0) {
                mAgeSearchButton.setSelected(true);
            } else {
                mAgeSearchButton.setSelected(false);
            }
        } else {
            mAgeSearchButton.setSelected(false);
        }
    }

    View.OnClickListener ageSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The age dialog offers six checkboxes and is stored in customDialog, so onStop also
            // closes it.
            View view = AppController.coreViews.getAgeSearch();
            final CheckBox imageAge1 = (CheckBox) view.findViewById(R.id.age1);
            final CheckBox imageAge2 = (CheckBox) view.findViewById(R.id.age2);
            final CheckBox imageAge3 = (CheckBox) view.findViewById(R.id.age3);
            final CheckBox imageAge4 = (CheckBox) view.findViewById(R.id.age4);
            final CheckBox imageAge5 = (CheckBox) view.findViewById(R.id.age5);
            final CheckBox imageAge6 = (CheckBox) view.findViewById(R.id.age6);

            customDialog = new CustomDialog(getActivity(), getString(R.string.dialog_title_age_search), view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked boxes add "1" to "6" in order, joined with commas. For example,
                    // boxes 2 and 5 give "2,5", which getData sends as schAge on the next fetch.
                    ageList = new ArrayList();
                    if (imageAge1.isChecked()) {
                        ageList.add("1");
                    }
                    if (imageAge2.isChecked()) {
                        ageList.add("2");
                    }
                    if (imageAge3.isChecked()) {
                        ageList.add("3");
                    }
                    if (imageAge4.isChecked()) {
                        ageList.add("4");
                    }
                    if (imageAge5.isChecked()) {
                        ageList.add("5");
                    }
                    if (imageAge6.isChecked()) {
                        ageList.add("6");
                    }

                    String addString = null;
                    addString = Utils.join(ageList, ",");
                    AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_AGE", addString);
                    // Refreshes the age button from the value just saved, then closes the dialog.
                    setAgeButtonStatus();
                    customDialog.dismiss();
                }
            }, getString(R.string.btn_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed Dialog
                    customDialog.dismiss();
                }
            }, getString(R.string.btn_close));

            // An outside touch closes the dialog without saving, just like the close button.
            customDialog.setCanceledOnTouchOutside(true);
            customDialog.show();
        }
    };
}
