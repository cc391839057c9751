package com.ralbetor.rdchat.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.IFConversationActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.SettingShopActivity;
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

public class MainFragment2 extends Fragment implements MediaPlayer.OnCompletionListener{
	/**
	 * Age bands chosen in the age dialog. Each confirm rebuilds the list from the strings "1" to
	 * "6" and joins it into the PREF_KEY_MEGAPHONE_AGE preference.
	 */
	ArrayList ageList;
	/**
	 * Volley image loader from the application singleton; onCreate fetches it again if this
	 * initializer left it null.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Host activity captured in onAttach; it is the context for dialogs, toasts and animations
	 * throughout the class.
	 */
	private Activity mActivity;
	
	/**
	 * Set in onResume, so it is null before the first resume. The skip button reads rewarded-ad
	 * state through it, and the purchase listeners reach the billing processor through it.
	 */
	private MainActivity mainActivity;
	private Dialog mLoadingDialog;
	/**
	 * mData is the post on screen and is read by the chat, option, report, hide and block
	 * handlers. mPreData is the post just left, set by getDataFromArray for the pass report.
	 */
	private Megaphone mData, mPreData;
	/**
	 * Becomes 1 on the first skip and is never set back to 0 in this class. The loaders call
	 * fadeIn only when it is 1, so the first post appears without the fade-in animation.
	 */
	private int index = 0;
	/**
	 * Current batch of posts, filled from slot 0 by onActivityCreated or successListener; its 50
	 * slots are indexed 0 to 49 by indexmMegaphoneList.
	 */
	private Megaphone[] mMegaphoneList = new Megaphone[50];
	/**
	 * Position of mData in mMegaphoneList. It is reset to 0 when a new batch arrives and advanced
	 * by getDataFromArray. fadeOutAndGetData refetches once it exceeds 48, so it reaches at most
	 * 49, the last slot.
	 */
	private int indexmMegaphoneList = 0;
	/**
	 * Counts skips by members without premium. It starts at 1, and once it is above 10 the skip
	 * button shows a rewarded ad instead of the next post; setSkipCount can change it from
	 * outside.
	 */
	int skipCount = 1;
	int randomNumber = 0;
	boolean showFullScreenAd = false;
	boolean isAdView =  false;
	/**
	 * Sequence number returned by the local history store for the post last saved or stepped back
	 * to. getPrevData looks up the history from it, and 0 marks that the history ran out.
	 */
	int historySeq;
	/**
	 * Number of steps back still allowed. Each newly shown post adds one up to a cap of 3, and
	 * each step back removes one. Example: starting from 3, three steps back reach 0, and a fourth
	 * attempt shows the not-exist toast.
	 */
	int backCount = 3;

	/**
	 * Shared by alert and by the report, hide and block confirmations. Each of these builds a new
	 * dialog into this field, so a dismiss acts on the one built last.
	 */
	private CustomDialog dialog;
	private CustomDialog secondDialog;
	CustomDialog chatDialog;
	private CustomDialog reviewAppDialog;
	/**
	 * Holds either the chat-request dialog or the age-filter dialog, whichever was built last;
	 * onStop dismisses it.
	 */
	private CustomDialog customDialog;
	/**
	 * Options sheet for report, hide and block; each of those buttons dismisses it before opening
	 * its own confirmation.
	 */
	private CustomDialog optionDialog;
	private CustomDialog voltUseFailDialog;
	/**
	 * Built only when getItemData's reply arrives. buyVipPremium shows it, and a successful
	 * updateSuccess dismisses it.
	 */
	private CustomDialog vipTicketPurchaseDialog;

	private FrameLayout mMainMegaphoneLayout;
	private LinearLayout mVoiceArea;
	private TextView mText, mNicknameView, mLocationView, mMemberVoltCount, mChatVoltCount;
	private ProgressBar mVoiceProgress;
	private TextView mVoiceStartTime;
	private TextView mVoiceEndTime;
	private ImageView mImageView, mImageViewOver, mVoiceLine, mOptionButtonLine, mMemberVip;

	private ImageButton mVoice, mPrevButton, mSkipButton, mChatButton, mOptionButton, mLocationLocalButton, mLocationOverseasButton, mGenderMaleButton, mGenderFemaleButton, mAgeSearchButton;

	/**
	 * REC_STOP is only used as the message code for mProgressHandler2.
	 */
	private static final int REC_STOP = 0;
	/**
	 * Values of mPlayerState; mBtnStartPlayOnClick cycles through them and updateUI maps each to
	 * the play or pause icon.
	 */
	private static final int PLAY_STOP = 0;
	private static final int PLAYING = 1;
	private static final int PLAY_PAUSE = 2;
	/**
	 * Created on first use by initMediaPlayer, reset for each later voice post, and released and
	 * cleared in onDestroy.
	 */
	private MediaPlayer mPlayer = null;
	private int mPlayerState = PLAY_STOP;
	/**
	 * Clip length in milliseconds, taken in onPrepared. It is the progress bar maximum and the
	 * bar's position once playback has stopped.
	 */
	int VoiceMaxPoint;

	public MainFragment2() {
		Log.d("SOME_LOG", "MainFragment2/MainFragment2");
	}

	public int getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public static MainFragment2 newInstance(int sectionNumber) {
		Log.d("SOME_LOG", MainFragment2.class.getSimpleName() + "/newInstance");
		MainFragment2 fragment = new MainFragment2();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Keeps the activity as a Context for use after the view exists.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.d("SOME_LOG", MainFragment2.class.getSimpleName() + "/onAttach");
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Sends a screen-view hit, named after this class, to the application's analytics tracker
	 * before the view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("SOME_LOG", MainFragment2.class.getSimpleName() + "/onCreate");
		super.onCreate(savedInstanceState);
		Tracker t = ((AppController) getActivity().getApplication()).getTracker();
		t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("SOME_LOG", MainFragment2.class.getSimpleName() + "/onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_main_2, container, false);
		return rootView;
	}

	/**
	 * Binds views and filter state, then shows the first post: from the JSON passed in the
	 * launching Intent when it is present, otherwise through getData. onActivityCreated runs
	 * before onResume, so the views found here exist when getCountData fills them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("SOME_LOG", "MainFragment2/onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		mMainMegaphoneLayout = (FrameLayout)this.getView().findViewById(R.id.main_megaphone_framelayout);

		mText = (TextView) this.getView().findViewById(R.id.main_megaphone_text);
		mVoiceArea = (LinearLayout) this.getView().findViewById(R.id.main_megaphone_voice_area);
		mVoiceLine = (ImageView) this.getView().findViewById(R.id.main_megaphone_voice_line);
		mVoice = (ImageButton) this.getView().findViewById(R.id.main_megaphone_voice);
		mVoiceProgress = (ProgressBar) this.getView().findViewById(R.id.main_megaphone_voice_progress);
		mVoiceStartTime = (TextView) this.getView().findViewById(R.id.main_megaphone_voice_start_time);
		mVoiceEndTime = (TextView) this.getView().findViewById(R.id.main_megaphone_voice_end_time);
		mNicknameView = (TextView) this.getView().findViewById(R.id.main_megaphone_nickname_view);
		mLocationView = (TextView) this.getView().findViewById(R.id.main_megaphone_location_view);
		mImageView = (ImageView) this.getView().findViewById(R.id.main_megaphone_image_inner);
		mImageViewOver = (ImageView) this.getView().findViewById(R.id.main_megaphone_image_over);
		mOptionButtonLine = (ImageView) this.getView().findViewById(R.id.main_megaphone_option_line);
		mOptionButton = (ImageButton) this.getView().findViewById(R.id.main_megaphone_option);
		mPrevButton = (ImageButton) this.getView().findViewById(R.id.main_megaphone_prev_button);
		mSkipButton = (ImageButton) this.getView().findViewById(R.id.main_megaphone_skip_button);
		mChatButton = (ImageButton) this.getView().findViewById(R.id.main_megaphone_chat_button);
		mChatVoltCount = (TextView) this.getView().findViewById(R.id.main_megaphone_chat_volt_consume_count);

		mLocationLocalButton = (ImageButton) this.getView().findViewById(R.id.location_local_button);
		mLocationOverseasButton = (ImageButton) this.getView().findViewById(R.id.location_overseas_button);
		mGenderMaleButton = (ImageButton) this.getView().findViewById(R.id.gender_male_button);
		mGenderFemaleButton = (ImageButton) this.getView().findViewById(R.id.gender_female_button);
		mAgeSearchButton = (ImageButton) this.getView().findViewById(R.id.age_search_button);

		// Location is "B" (both buttons on), "L" or "O", and gender is "B", "M" or "F". A value
		// that Utils.isNull rejects leaves the buttons as the layout set them, while any other
		// unknown value turns both off.
		String prefLocation = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION");
		String prefGender = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER");


		if(!Utils.isNull(prefLocation)){
			if(prefLocation.equals("B")) {
				mLocationLocalButton.setSelected(true);
				mLocationOverseasButton.setSelected(true);
			} else if(prefLocation.equals("L")) {
				mLocationLocalButton.setSelected(true);
				mLocationOverseasButton.setSelected(false);
			} else if(prefLocation.equals("O")) {
				mLocationLocalButton.setSelected(false);
				mLocationOverseasButton.setSelected(true);
			}else{
				mLocationLocalButton.setSelected(false);
				mLocationOverseasButton.setSelected(false);
			}
		}


		if(!Utils.isNull(prefGender)){
			if(prefGender.equals("B")) {
				mGenderMaleButton.setSelected(true);
				mGenderFemaleButton.setSelected(true);
			} else if(prefGender.equals("M")){
				mGenderMaleButton.setSelected(true);
				mGenderFemaleButton.setSelected(false);
			} else if(prefGender.equals("F")){
				mGenderMaleButton.setSelected(false);
				mGenderFemaleButton.setSelected(true);
			}else{
				mGenderMaleButton.setSelected(false);
				mGenderFemaleButton.setSelected(false);
			}
		}

		// The age button shows whether an age filter is stored.
		setAgeButtonStatus();

		// The previous button gets its listener later, from getCountData or getMemberData,
		// depending on premium status.
		mSkipButton.setOnClickListener(skipButtonOnClickListener);
		mChatButton.setOnClickListener(chatOnClickListener);
		mLocationLocalButton.setOnClickListener(locationLocalOnClickListener);
		mLocationOverseasButton.setOnClickListener(locationOverseasOnClickListener);
		mGenderMaleButton.setOnClickListener(genderMaleOnClickListener);
		mGenderFemaleButton.setOnClickListener(genderFemaleOnClickListener);

		// Each line image shares its button's listener, so tapping either one triggers the same
		// action.
		mOptionButtonLine.setOnClickListener(optionButtonOnClickListener);
		mOptionButton.setOnClickListener(optionButtonOnClickListener);
		mVoiceLine.setOnClickListener(voiceButtonOnClickListener);
		mVoice.setOnClickListener(voiceButtonOnClickListener);


		// Must exist before any onLoadingShow or onLoadingHide call below, including the one in
		// successListener after getData.
		mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);
		String paramMegahponeData = getActivity().getIntent().getStringExtra("PARAM_MEGAPHONE_DATA");
		Log.d("SOME_LOG","MainFragment2/paramMegahponeData : " + paramMegahponeData);

		// The extra holds a JSON object whose elementData array is the batch of posts; Gson maps
		// each element to a Megaphone in order, starting at slot 0.
		if (!Utils.isNull(paramMegahponeData)) {
			try {
				JsonParser parser = new JsonParser();
				Object obj = parser.parse(paramMegahponeData);
				JsonObject jsonObj = (JsonObject) obj;
				JsonArray array = jsonObj.get("elementData").getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {
					JsonElement element = array.get(i);
					mMegaphoneList[i] = new Gson().fromJson(element, Megaphone.class);
				}
			} catch (Exception e) {
				// A malformed extra is only logged, and any slots filled before the failure keep
				// their entries.
				Log.e("SOME_LOG", "MainFragment2/onActivityCreated/Exception 1 : "+e.toString());
			}

			onLoadingShow();

			// Slot 0 becomes the first post shown; indexmMegaphoneList is already 0 from its
			// initializer.
			mData = mMegaphoneList[0];
			mText.setText(mData.getCont());
			mNicknameView.setText(mData.getNinm());
			mNicknameView.setVisibility(View.VISIBLE);
			mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
			mLocationView.setVisibility(View.VISIBLE);

			// Without an image the placeholder appears at once. With one, getImageListener fills
			// the view when the bitmap arrives. An empty ctg2 selects the post-image folder and
			// "self" selects the profile-image folder; any other ctg2 loads no image.
			if (Utils.isNull(mData.getImg())) {
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));
				if (index == 1) {
					fadeIn();
				}
			} else {
				if (Utils.isNull(mData.getCtg2())) {
					imageLoader.get("https://chat-service.example/files/megaphone/" + mData.getImg(), getImageListener(mImageView));
				} else if ("self".equals(mData.getCtg2())) {
					imageLoader.get("https://chat-service.example/files/profile/" + mData.getImg(), getImageListener(mImageView));
				}
			}

			// isPresence picks the online or offline status icon, which is drawn rounded to the
			// left of the nickname. A failed load leaves the nickname without an icon.
			String url = mData.isPresence() ? "https://chat-service.example/files/openfire/online.png" : "https://chat-service.example/files/openfire/offline.png";
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
						mNicknameView.setCompoundDrawablesWithIntrinsicBounds(avatar, null,null,null);
					}
				}
			});

			// Chat and options are enabled while a post is shown; successListener and
			// getDataFromArray turn them off when no post is available.
			mOptionButton.setClickable(true);
			mChatButton.setClickable(true);

			// Records the post in local history and keeps its sequence as the starting point for
			// stepping back; backCount grows by one, capped at 3.
			historySeq = AppController.dbHelper.saveMegaphoneHistory(mData);
			backCount++;
			if (backCount > 3) {
				backCount = 3;
			}
			// The first post is reported as passed right away; later posts are reported by
			// getDataFromArray as the user moves on from them.
			insertMgpPass(mData);
			onLoadingHide();
		} else {
			getData();
		}

		// Start and end alpha are both 0.3. With zero duration and fill-after, the overlay image
		// stays at 30 percent opacity.
		AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		mImageViewOver.startAnimation(alpha);

		// Found here, before onResume's getCountData writes the volt balance into it.
		mMemberVoltCount = (TextView) this.getView().findViewById(R.id.main_status_member_volt_count);
		mMemberVip = (ImageView) this.getView().findViewById(R.id.main_status_member_vip);

		// Starts building the VIP purchase dialog in the background, so buyVipPremium has
		// something to show once the reply is in.
		getItemData();

		// Shows the chat cost as a negative count from volt entry 101; for example, a stored
		// quantity of 5 displays "-5".
		mChatVoltCount.setText("-"+Integer.toString(AppController.dbHelper.loadVoltData(101).getVoltQty()));
		mAgeSearchButton.setOnClickListener(ageSearchClickListener);
	}

	/**
	 * Fetches the item catalogue and builds vipTicketPurchaseDialog from it. Only items of type 2
	 * are used, and item sequences 5 to 8 fill the four price labels and purchase rows, each with
	 * its own billing product id. An item that fails to parse or bind is skipped after its message
	 * is printed, and the remaining items are still processed.
	 */
	private void getItemData() {
		Log.d("SOME_LOG", "MainFragment2/getItemData");
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.chat-service.example/item/lists",
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.v("HTTP", "body is " + response.toString());
						Log.d("SOME_LOG", "MainFragment2/getItemData");
						TextView item1, item2, item3, item4;

						// A fresh dialog is created on every reply, replacing any earlier one held
						// in the field.
						View dialogVipTicket = AppController.coreViews.getDialogVipTicket();
						vipTicketPurchaseDialog = new CustomDialog(getActivity(), dialogVipTicket);
						vipTicketPurchaseDialog.setCanceledOnTouchOutside(true);
						ImageButton btnClose = (ImageButton) dialogVipTicket.findViewById(R.id.dialog_vip_btn_close);
						btnClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								vipTicketPurchaseDialog.dismiss();
							}
						});


						LinearLayout vipbtnwrap = (LinearLayout)dialogVipTicket.findViewById(R.id.dialog_vip_btn_purchase_wrap);
						item1= (TextView)dialogVipTicket.findViewById(R.id.dialog_vip_txt_item1);
						item2= (TextView)dialogVipTicket.findViewById(R.id.dialog_vip_txt_item2);
						item3= (TextView)dialogVipTicket.findViewById(R.id.dialog_vip_txt_item3);
						item4= (TextView)dialogVipTicket.findViewById(R.id.dialog_vip_txt_item4);

						LinearLayout btn1 = (LinearLayout)dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn1);
						LinearLayout btn2 = (LinearLayout)dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn2);
						LinearLayout btn3 = (LinearLayout)dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn3);
						LinearLayout btn4 = (LinearLayout)dialogVipTicket.findViewById(R.id.dialog_vip_layout_btn4);

						// The language decides whether rows show the won price with Korean names
						// or the dollar price with English names.
						String language = mActivity.getResources().getConfiguration().locale.getLanguage();


						for(int i=0; i<response.length(); i++)
						{

							// Reset for each item; it stays empty for a period other than 1, 6, 12
							// or 0.
							String itemUsePeriod = "";

							try {
								Item item = new Gson().fromJson(response.getJSONObject(i).toString(), Item.class);


								if(item!=null){


									if(item.getItemType()==2){
										// Periods 1, 6 and 12 each have their own string, and 0
										// has another. The chosen string goes into both the row
										// label and the analytics event text.
										if (item.getItemPeriod() == 1) {
											itemUsePeriod = getString(R.string.item_use_period_1);
										} else if (item.getItemPeriod() == 6) {
											itemUsePeriod = getString(R.string.item_use_period_6);
										} else if(item.getItemPeriod()==12){
											itemUsePeriod = getString(R.string.item_use_period_12);
										} else if(item.getItemPeriod()==0){
											itemUsePeriod = getString(R.string.item_use_period_0);
										}


										if ("ko".equalsIgnoreCase(language)){

										} else {

										}

										JSONObject params = new JSONObject();
										try{
											params.put("item_seq", Utils.getKeyEnc(Integer.toString(item.getItemSeq())));
											params.put("item_code", item.getItemCode());
											params.put("item_qty", item.getItemQty());
											params.put("item_type", item.getItemType());
											params.put("item_period", item.getItemPeriod());
											params.put("mbr_seq", AppController.globals.getMember().getMbrSeq());
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// Final copies so the click and response listeners below
										// can capture them; eventMsg2 labels the shop analytics
										// event.
										final String itemUsePeriod2 = itemUsePeriod;
										final String itm = item.getItemNameEn();
										final String eventMsg2 = "click to a purchase " + itemUsePeriod2 + "  " + itm + " button";



										Log.d("SOME_LOG", "MainFragment2/getItemData/item : " + item.toString());
										Log.d("SOME_LOG", "MainFragment2/getItemData/item.getItemSeq()");
										Log.d("SOME_LOG", "MainFragment2/getItemData/item.getItemSeq()/itemUsePeriod : "+itemUsePeriod);

										if (item.getItemSeq()==5){
											// Price text is set only when both the won and dollar
											// prices are non-zero. Otherwise the row keeps its
											// layout text but still gets its click listener.
											if(item.getPrcKrw()!=0 && item.getPrcUsd()!=0) {
												if ("ko".equalsIgnoreCase(language)){
													item1.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemUsePeriod + " " + item.getItemNameKo() + " 이용");
												} else {
													item1.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemUsePeriod + " " + item.getItemNameEn() + " Use");
												}
											}


											// Purchase takes two steps. The server first answers a
											// buy request for this itemSeq with a buy sequence in
											// its success field, and only a non-empty sequence
											// starts the billing flow.
											btn1.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													JSONObject params = new JSONObject();
													try{
														params.put("itemSeq", item.getItemSeq());
													} catch (Exception e) {
														e.printStackTrace();
													}
													JsonObjectRequest digitalContentsRequest = new JsonObjectRequest(Request.Method.POST,
															"https://api.chat-service.example/item/buy/request", params,
															new Response.Listener<JSONObject>() {
																@Override
																public void onResponse(JSONObject response) {
																	Log.d("SOME_LOG", "MainFragment2/getItemData/onResponse = "+response.toString());
																	String buySeq = Utils.getResponse(response).getSuccess();
																	if(!Utils.isNull(buySeq)){
																		AppController.getInstance().sendEvent("shop", "action:"+eventMsg2, "label:"+eventMsg2);
																		// Stored for updateSuccess, which sends it back with
																		// the order data once billing reports a purchase; a
																		// later buy request overwrites it.
																		AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);
																		//IN-APP-BILLING - v3
																		BillingProcessor bp = mainActivity.getBp();
																		// If billing already lists this product as owned, it
																		// is consumed first so that the purchase call can
																		// buy it again.
																		if(bp.isPurchased("some.vip.1month")){
																			bp.consumePurchase("some.vip.1month");
																		}
																		bp.purchase(mainActivity, "some.vip.1month");
																	}
																}
															},
															AppController.coreLogic.getErrorListener()) {
														// Each JSON request in this class overrides
														// getHeaders the same way, adding the basic-auth
														// header built by coreLogic.
														@Override
														public Map<String, String> getHeaders() throws AuthFailureError {
															Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
															return headers;
														}
													};
													AppController.getInstance().addToRequestQueue(digitalContentsRequest);

												}
											});
											continue;

										} else if(item.getItemSeq()==6){

											if(item.getPrcKrw()!=0 && item.getPrcUsd()!=0) {
												if ("ko".equalsIgnoreCase(language)){
													item2.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemUsePeriod + " " + item.getItemNameKo() + " 이용");
												} else {
													item2.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemUsePeriod + " " + item.getItemNameEn() + " Use");
												}
											}


											// Same two-step flow as the first row, with the second
											// row's product id.
											btn2.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													JSONObject params = new JSONObject();
													try{
														params.put("itemSeq", item.getItemSeq());
													} catch (Exception e) {
														e.printStackTrace();
													}
													JsonObjectRequest digitalContentsRequest = new JsonObjectRequest(Request.Method.POST,
															"https://api.chat-service.example/item/buy/request", params,
															new Response.Listener<JSONObject>() {
																@Override
																public void onResponse(JSONObject response) {
																	Log.d("SOME_LOG", "MainFragment2/getItemData/onResponse = "+response.toString());
																	String buySeq = Utils.getResponse(response).getSuccess();
																	if(!Utils.isNull(buySeq)){
																		AppController.getInstance().sendEvent("shop", "action:"+eventMsg2, "label:"+eventMsg2);
																		AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);

																		//IN-APP-BILLING - v3
																		BillingProcessor bp = mainActivity.getBp();
																		if(bp.isPurchased("some.vip.6month")){
																			bp.consumePurchase("some.vip.6month");
																		}
																		bp.purchase(mainActivity, "some.vip.6month");

																	}
																}
															},
															AppController.coreLogic.getErrorListener()) {
														@Override
														public Map<String, String> getHeaders() throws AuthFailureError {
															Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
															return headers;
														}
													};
													AppController.getInstance().addToRequestQueue(digitalContentsRequest);
												}
											});
											continue;

										} else if(item.getItemSeq()==7){

											if(item.getPrcKrw()!=0 && item.getPrcUsd()!=0) {
												if ("ko".equalsIgnoreCase(language)){
													item3.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemUsePeriod + " " + item.getItemNameKo() + " 이용");
												} else {
													item3.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemUsePeriod + " " + item.getItemNameEn() + " Use");
												}
											}

											// Same two-step flow, with the third row's product id.
											btn3.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													JSONObject params = new JSONObject();
													try{
														params.put("itemSeq", item.getItemSeq());
													} catch (Exception e) {
														e.printStackTrace();
													}
													JsonObjectRequest digitalContentsRequest = new JsonObjectRequest(Request.Method.POST,
															"https://api.chat-service.example/item/buy/request", params,
															new Response.Listener<JSONObject>() {
																@Override
																public void onResponse(JSONObject response) {
																	Log.d("SOME_LOG", "MainFragment2/getItemData/onResponse = "+response.toString());
																	String buySeq = Utils.getResponse(response).getSuccess();
																	if(!Utils.isNull(buySeq)){
																		AppController.getInstance().sendEvent("shop", "action:"+eventMsg2, "label:"+eventMsg2);
																		AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);
																		//IN-APP-BILLING - v3
																		BillingProcessor bp = mainActivity.getBp();
																		if(bp.isPurchased("some.vip.1year")){
																			bp.consumePurchase("some.vip.1year");
																		}
																		bp.purchase(mainActivity, "some.vip.1year");
																	}
																}
															},
															AppController.coreLogic.getErrorListener()) {
														@Override
														public Map<String, String> getHeaders() throws AuthFailureError {
															Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
															return headers;
														}
													};
													AppController.getInstance().addToRequestQueue(digitalContentsRequest);

												}
											});
											continue;
										} else if(item.getItemSeq()==8){
											if(item.getPrcKrw()!=0 && item.getPrcUsd()!=0) {
												if ("ko".equalsIgnoreCase(language)){
													item4.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemUsePeriod + " " + item.getItemNameKo() + " 이용");
												} else {
													item4.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemUsePeriod + " " + item.getItemNameEn() + " Use");
												}
											}

											// Same two-step flow, with the fourth row's product
											// id.
											btn4.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													JSONObject params = new JSONObject();
													try{
														params.put("itemSeq", item.getItemSeq());
													} catch (Exception e) {
														e.printStackTrace();
													}
													JsonObjectRequest digitalContentsRequest = new JsonObjectRequest(Request.Method.POST,
															"https://api.chat-service.example/item/buy/request", params,
															new Response.Listener<JSONObject>() {
																@Override
																public void onResponse(JSONObject response) {
																	Log.d("SOME_LOG", "MainFragment2/getItemData/onResponse = "+response.toString());
																	String buySeq = Utils.getResponse(response).getSuccess();
																	if(!Utils.isNull(buySeq)){
																		AppController.getInstance().sendEvent("shop", "action:"+eventMsg2, "label:"+eventMsg2);
																		AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);
																		//IN-APP-BILLING - v3
																		BillingProcessor bp = mainActivity.getBp();
																		if(bp.isPurchased("some.vip.forever")){
																			bp.consumePurchase("some.vip.forever");
																		}
																		bp.purchase(mainActivity, "some.vip.forever");

																	}
																}
															},
															AppController.coreLogic.getErrorListener()) {
														@Override
														public Map<String, String> getHeaders() throws AuthFailureError {
															Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
															return headers;
														}
													};
													AppController.getInstance().addToRequestQueue(digitalContentsRequest);

												}
											});
										}
									}
								}
							} catch ( Exception e ) {
								// A failure on one item prints its message, and the loop continues
								// with the next item.
								System.out.println(e.getMessage());
							}
						}
					}
				}, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonArrayRequest);
	}

	/**
	 * Reloads the member from the server, stores it locally and in globals, shows the volt
	 * balance, and switches the previous button and VIP badge between premium and non-premium
	 * behaviour. A null itemPremium leaves both as they were. Errors go to coreLogic's listener
	 * bound to the loading dialog.
	 */
	private void getCountData() {
		Log.d("SOME_LOG","MainFragment2/getCountData");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				"https://api.chat-service.example/member/data", (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("SOME_LOG","MainFragment2/getCountData/onResponse = "+response.toString());
							RESTResult resultObj = Utils.getResponse(response);
							Member member = new Gson().fromJson(resultObj.getResultObject().toString(), Member.class);
							AppController.dbHelper.saveMember(member);
							AppController.globals.setMember(member);
							mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));
							String itemPremium = member.getItemPremium();

							if(itemPremium!=null){
								if(itemPremium.equals("Y")){
									// For premium members, the previous button steps back through
									// history and the badge does nothing. Otherwise both open the
									// purchase dialog.
									mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_o);
									mPrevButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											fadeOutAndGetPrevData();
										}
									});

									mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
									mMemberVip.setOnClickListener(null);


								} else {
									mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_x);
									mPrevButton.setOnClickListener(buyVipPremiumClickListener);
									mMemberVip.setImageResource(R.drawable.ic_status_member_vip_x);
									mMemberVip.setOnClickListener(buyVipPremiumClickListener);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				AppController.coreLogic.getErrorListener(mLoadingDialog)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}
	/**
	 * getCountData runs on every resume, so returning from the shop or a chat refreshes balance
	 * and premium state. The fragment then registers itself with the activity and keeps it in
	 * mainActivity.
	 */
	@Override
	public void onResume() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onResume");
		getCountData();
		super.onResume();
		mainActivity = (MainActivity) getActivity();
		mainActivity.setMainFragment2(this);
	}

	@Override
	public void onStart(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onStart");
		super.onStart();

	}

	@Override
	public void onStop() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onStop");
		super.onStop();
		// Closes whichever of the chat-request or age dialogs customDialog holds, so it is not
		// left showing.
		if (customDialog != null)
			customDialog.dismiss();
	}

	/**
	 * Requests started from this fragment with startActivityForResult come back here; the review
	 * request is the one issued by getDialogReviewApp.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onActivityResult");
		switch (requestCode) {
			// The reward check runs on return whatever the result code is.
			case RequestCode.REQ_CODE_REVIEW_APP:
				reviewAppResult();
				break;
			case RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM:
				if (resultCode == Activity.RESULT_OK) {
					String reviewed = AppController.coreLogic.getPref("PREF_VALUE_REVIEW_APP_VIEW");
					if(!"Y".equalsIgnoreCase(reviewed)){
					}
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the voice player. Clearing the field makes mProgressHandler2 and pausePlay skip
		// it afterwards.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Completes a purchase with the server. It sends the buy sequence saved by a buy-request
	 * listener together with the store's order number, token, package and product id, so it
	 * belongs after a buy request has succeeded. On "true" the member is reloaded and the purchase
	 * dialog closed; otherwise a failure alert is shown.
	 */
	public void updateSuccess(String packageName, String productId, String orderNo, String purchaseToken){

		// Reapplies the app's chosen language to the resources, so the strings fetched by the
		// reply handlers come out in that language.
		Configuration conf = new Configuration();
		conf.locale = new Locale(AppController.coreLogic.getLanguage());
		getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

		JSONObject params = new JSONObject();
		try {
			params.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
			params.put("orderNo", orderNo);
			params.put("purchaseToken", purchaseToken);
			params.put("packageName", packageName);
			params.put("productId", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest digitalContentsRequest = new JsonObjectRequest(Request.Method.PUT,
				"https://api.chat-service.example/item/buy/success", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						RESTResult resultObj = Utils.getResponse(response);
						if (resultObj.getSuccess().equals("true")) {
							getMemberData();
							// This is the dialog built by getItemData's reply.
							vipTicketPurchaseDialog.dismiss();
						}else{
							String alertMsg = getString(R.string.volt_code_buy_fail);
							alert(alertMsg, mActivity);
						}
					}
				},
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(digitalContentsRequest);
	}

	/**
	 * Grants the review reward. It reads the time stored when the market page was opened, and if
	 * enough time has passed it asks the server to provide volt type 201, with that entry's
	 * quantity and its title as the memo.
	 */
	private void reviewAppResult(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/reviewAppResult");
		try {
			// Parsed with the same pattern used to store the time. A value that cannot be parsed
			// throws and lands in the outer catch, so no reward is requested.
			Date reviewTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(AppController.coreLogic.getPref("PREF_VALUE_REVIEW_VIEW_TIME"));
			// Elapsed time in milliseconds, cut to whole seconds. Example: stored 12:00:00 and
			// returning at 12:00:07 gives 7 and no request; returning at 12:00:12 gives 12 and a
			// request.
			long diff = new Date().getTime() - reviewTime.getTime();
			long diffSeconds = diff / 1000;
			// reward only if the user stayed on the market page for at least 10 seconds
			if (diffSeconds >= 10) {
				JSONObject params = new JSONObject();
				try{
					params.put("tp", 201);
					params.put("qty", AppController.dbHelper.loadVoltData(201).getVoltQty());
					params.put("memo", AppController.dbHelper.loadVoltData(201).getTitl());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
						"https://api.chat-service.example/volts/provide", params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								RESTResult resultObj = Utils.getResponse(response);
								if (resultObj.getSuccess().equals("true")) {
									// Marks the review as done and reloads the balance before
									// telling the user how many volts were added.
									AppController.coreLogic.setPref("PREF_VALUE_REVIEW_APP_VIEW", "Y");
									getCountData();
									String message = MessageFormat.format(getResources().getString(R.string.dialog_message_volt_provide_success), AppController.dbHelper.loadVoltData(201).getVoltQty());
									alert(message, mActivity);
								}
							}
						},
						errorListener) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
						return headers;
					}
				};
				AppController.getInstance().addToRequestQueue(jsonObjectRequest);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button message dialog on mActivity that closes itself on click; it replaces the
	 * shared dialog field.
	 */
	public void alert(String alertMsg, Context context){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/alert");
		dialog = new CustomDialog(mActivity, alertMsg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the purchase dialog built by getItemData's reply, so that reply has to have arrived
	 * first.
	 */
	public void buyVipPremium(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/buyVipPremium");
		vipTicketPurchaseDialog.show();
	}

	/**
	 * Member reload used after a purchase. Like getCountData, it refreshes the balance and premium
	 * wiring, and it also updates the store's VIP icon, remaining-days text and purchase layout
	 * looked up in the activity, then shows the purchase-success alert. Errors are only logged.
	 */
	private void getMemberData() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getMemberData");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				"https://api.chat-service.example/member/data", (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getMemberData/onResponse = "+response.toString());
							RESTResult resultObj = Utils.getResponse(response);
							Member member = new Gson().fromJson(resultObj.getResultObject().toString(), Member.class);
							AppController.dbHelper.saveMember(member);
							AppController.globals.setMember(member);
							mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));
							ImageView vip_image = (ImageView)getActivity().findViewById(R.id.store_img_vip_remain_time);
							TextView vip_status = (TextView)getActivity().findViewById(R.id.store_txt_vip_remain_time);
							RelativeLayout purchaseLayoutRoot =  (RelativeLayout) getActivity().findViewById(R.id.ad_layout_root);
							String itemPremium = member.getItemPremium();

							if(itemPremium!=null) {
								if (itemPremium.equals("Y")) {
									mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_o);
									mPrevButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											fadeOutAndGetPrevData();
										}
									});

									mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
									mMemberVip.setOnClickListener(null);


									vip_image.setImageResource(R.drawable.ic_status_member_vip_o_remain_time);
									// Remaining days above 999 show the maximum text instead of a
									// count. Example: 30 shows "D-30", while 1000 shows the
									// maximum string.
									if(member.getItemPremiumDday()>999){
										vip_status.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_max));
									} else {
										vip_status.setText("D-"+member.getItemPremiumDday());
									}
									// Premium hides the purchase area, and non-premium shows it
									// again.
									purchaseLayoutRoot.setVisibility(View.GONE);

								} else {
									mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_x);
									mPrevButton.setOnClickListener(buyVipPremiumClickListener);
									mMemberVip.setImageResource(R.drawable.ic_status_member_vip_x);
									mMemberVip.setOnClickListener(buyVipPremiumClickListener);

									vip_image.setImageResource(R.drawable.ic_status_member_vip_x_remain_time);
									vip_status.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_default));

									purchaseLayoutRoot.setVisibility(View.VISIBLE);
								}
							}

							String alertMsg = getString(R.string.volt_code_buy_success);
							alert(alertMsg, mActivity);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getMemberDat/onErrorResponse = "+error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Failure handler shared by several requests here, payment related or not; it only shows a
	 * short toast.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/errorListener/onErrorResponse");
			Toast.makeText(getActivity(), "Failure payment", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Progress animation callbacks that only log each stage.
	 */
	CircularProgressBar.ProgressAnimationListener circleAnimListener = new CircularProgressBar.ProgressAnimationListener() {
		@Override
		public void onAnimationStart() {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/circleAnimListener/onAnimationStart");
		}

		@Override
		public void onAnimationProgress(int progress) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/circleAnimListener/onAnimationProgress");
		}


		@Override
		public void onAnimationFinish() {

			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/circleAnimListener/onAnimationFinish");
		}
	};

	/**
	 * Closes the options sheet and asks for a reason. On submit, the spinner's row id is sent as
	 * kd and its text as memo, together with the shown post's bbsSeq, and optionReportListener
	 * handles the reply.
	 */
	OnClickListener reportButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/reportButtonOnClickListener");
			optionDialog.dismiss();

			View dialogMegaphoneReport = AppController.coreViews.getDialogMegaphoneReport();
			final Spinner spinner = (Spinner) dialogMegaphoneReport.findViewById(R.id.dialog_report_spinner);
			RelativeLayout errorSection = (RelativeLayout) dialogMegaphoneReport.findViewById(R.id.dialog_report_error_section);
			errorSection.setVisibility(View.INVISIBLE);

			dialog = new CustomDialog(mActivity, getString(R.string.dialog_title_report), dialogMegaphoneReport, new OnClickListener() {
				@Override
				public void onClick(View v) {
					long spinnerSeq = spinner.getSelectedItemId();
					String spinnerMemo = (String) spinner.getSelectedItem();
					JSONObject params = new JSONObject();
					try {
						params.put("bbsSeq", mData.getBbsSeq());
						params.put("kd", spinnerSeq);
						params.put("memo", spinnerMemo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
							"https://api.chat-service.example/megaphone/report", params,
							optionReportListener,
							AppController.coreLogic.getErrorListener()) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
							return headers;
						}
					};
					AppController.getInstance().addToRequestQueue(jsonObjectRequest);
				}
			}, getString(R.string.btn_txt_submit), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * After a report, closes the reason dialog and thanks the user. OK then fetches a fresh batch
	 * with getData rather than moving to the next cached post.
	 */
	Response.Listener<JSONObject> optionReportListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/optionReportListener/onResponse");
			dialog.dismiss();
			secondDialog = new CustomDialog(mActivity, getString(R.string.dialog_title_thankyou), getString(R.string.dialog_message_report_success), new OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
					secondDialog.dismiss();
				}
			}, getString(R.string.btn_ok));
			secondDialog.show();
		}
	};

	/**
	 * Closes the options sheet, then confirms before asking the server to hide the shown post by
	 * its bbsSeq.
	 */
	OnClickListener hideButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/hideButtonOnClickListener");
			optionDialog.dismiss();
			dialog = new CustomDialog(mActivity, getString(R.string.dialog_title_hide), getString(R.string.dialog_message_hide), new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject params = new JSONObject();
					try {
						params.put("bbsSeq", mData.getBbsSeq());
					} catch (JSONException e) {
						e.printStackTrace();

					}
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
							"https://api.chat-service.example/megaphone/hide", params,
							optionHideListener,
							AppController.coreLogic.getErrorListener()) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
							return headers;
						}
					};
					AppController.getInstance().addToRequestQueue(jsonObjectRequest);
				}
			}, getString(R.string.dialog_button_hide), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * On success, closes the confirmation and moves on to the next post with the fade-out.
	 */
	Response.Listener<JSONObject> optionHideListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/optionHideListener/onResponse");
			dialog.dismiss();
			fadeOutAndGetData();
			Toast.makeText(mActivity, getString(R.string.toast_success_hide), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Closes the options sheet, then confirms before asking the server to block by the shown
	 * post's bbsSeq.
	 */
	OnClickListener blockButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/blockButtonOnClickListener/onClick");
			optionDialog.dismiss();
			dialog = new CustomDialog(mActivity, getString(R.string.dialog_title_block), getString(R.string.dialog_message_block), new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject params = new JSONObject();
					try {
						params.put("bbsSeq", mData.getBbsSeq());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
							"https://api.chat-service.example/megaphone/block", params,
							optionBlockListener,
							AppController.coreLogic.getErrorListener()) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
							return headers;
						}
					};
					AppController.getInstance().addToRequestQueue(jsonObjectRequest);
				}
			}, getString(R.string.dialog_button_block), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * On success, closes the confirmation and moves on to the next post, as after hiding.
	 */
	Response.Listener<JSONObject> optionBlockListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/optionBlockListener/onResponse");
			dialog.dismiss();
			fadeOutAndGetData();
			Toast.makeText(mActivity, getString(R.string.toast_success_block), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Logs each message and then leaves it to Handler's default handling.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/mHandler/handleMessage");
			switch (msg.what) {
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Polls the player. Each message updates the elapsed label and the bar, and while playing it
	 * posts itself again 100 ms later, so polling stops on its own once playback pauses or ends.
	 */
	Handler mProgressHandler2 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/mProgressHandler2/handleMessage");
			if (mPlayer == null){
				return;
			}
			// The label shows whole seconds after a fixed "00:". Example: a position of 3,400 ms
			// gives "00:03", and any position of 10 s or more shows "00:10".
			String sTime = "10";
			int time = mPlayer.getCurrentPosition()/1000;
			if (time < 10){
				sTime = "0" + time;
			}

			mVoiceStartTime.setText("00:" + sTime);
			mVoiceProgress.setProgress(mPlayer.getCurrentPosition());
			try{
				if (mPlayer.isPlaying()){
					mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 100);
				}

				// Once stopped, the bar is set to the clip length instead of the reported
				// position.
				if (mPlayerState == PLAY_STOP){
					mVoiceProgress.setProgress(VoiceMaxPoint);
				}
			} catch(Exception e){

			}
		}
	};

	/**
	 * Chatting with one's own post is refused with a toast. Otherwise the server is asked whether
	 * a chat with the poster already exists: if it does, the chat opens at no cost; if not,
	 * getDialogChatRequest offers to spend volts.
	 */
	OnClickListener chatOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/chatOnClickListener/onClick");
			if (mData == null) {
				return;
			}
			if (mData.getRegMbrSeq() == AppController.globals.getMember().getMbrSeq()) {
				Toast.makeText(mActivity ,R.string.toast_megaphone_my_contents, Toast.LENGTH_LONG).show();
			} else {
				AppController.getInstance().sendEvent("chat", "action:click to a chat button", "label:click to a chat button");
				// {0,number,#} prints the member sequence without grouping separators, for example
				// 12345 rather than 12,345.
				String url = MessageFormat.format("https://api.chat-service.example/member/chat/exist/{0,number,#}", mData.getRegMbrSeq());
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
						url, (JSONObject) null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								RESTResult resultObj = Utils.getResponse(response);
								// Saved before the reply is checked, so the poster's country is
								// stored whether or not the chat already exists.
								AppController.dbHelper.saveLocation(mData.getRegMbrSeq(), mData.getCtryCd());
								if (resultObj.getSuccess().equals("true")) {
									moveToChatWithPoster();
									AppController.getInstance().sendEvent("chat", "action:chat request completion", "label:chat request completion");
								} else {
									getDialogChatRequest();
								}
							}
						},
						errorListener) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
						return headers;
					}
				};
				AppController.getInstance().addToRequestQueue(jsonObjectRequest);
			}
		}
	};

	/**
	 * Toggles local, and turning it on clears overseas, so after a click at most one location
	 * button is on. The preference becomes "L" when local ends on and the empty string when
	 * neither is on. The new value takes effect at the next getData; cached posts are not
	 * refetched.
	 */
	OnClickListener locationLocalOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/locationLocalOnClickListener/onClick");
			// The loading dialog is shown and hidden within the same click, since no request is
			// made here.
			onLoadingShow();
			mLocationLocalButton.setSelected(!mLocationLocalButton.isSelected());
			String localOverseasValue = "";
			if(mLocationLocalButton.isSelected()){
				mLocationOverseasButton.setSelected(false);
				localOverseasValue = "L";
			}

			if(mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
			}else if(!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
			} else {
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", localOverseasValue);
			}

			onLoadingHide();
		}
	};

	/**
	 * Mirror of the local listener: turning overseas on clears local and stores "O".
	 */
	OnClickListener locationOverseasOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/locationOverseasOnClickListener/onClick");
			onLoadingShow();
			mLocationOverseasButton.setSelected(!mLocationOverseasButton.isSelected());
			String localOverseasValue = "";
			if(mLocationOverseasButton.isSelected()){
				mLocationLocalButton.setSelected(false);
				localOverseasValue = "O";
			}

			if(mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
			}else if(!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
			} else {
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", localOverseasValue);
			}

			onLoadingHide();
		}
	};

	/**
	 * Same toggle rule for gender: turning male on clears female and stores "M", and neither
	 * button on stores the empty string.
	 */
	OnClickListener genderMaleOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/genderMaleOnClickListener/onClick");
			onLoadingShow();
			mGenderMaleButton.setSelected(!mGenderMaleButton.isSelected());
			String businessFemaleValue = "";
			if(mGenderMaleButton.isSelected()){
				mGenderFemaleButton.setSelected(false);
				businessFemaleValue = "M";
			}

			if(mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
			}else if(!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
			} else {
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", businessFemaleValue);
			}

			onLoadingHide();
		}
	};

	/**
	 * Mirror of the male listener, storing "F".
	 */
	OnClickListener genderFemaleOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onLoadingShow();
			mGenderFemaleButton.setSelected(!mGenderFemaleButton.isSelected());
			String businessFemaleValue = "";
			if(mGenderFemaleButton.isSelected()){
				mGenderMaleButton.setSelected(false);
				businessFemaleValue = "F";
			}

			if(mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
			}else if(!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()){
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
			} else {
				AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", businessFemaleValue);
			}

			onLoadingHide();
		}
	};

	/**
	 * Moves to the next post. Premium members advance on every click. Others advance once if the
	 * activity reports a finished rewarded ad, which is then reset to "NotYet". Otherwise
	 * skipCount rises: from its starting 1, the first nine clicks advance, and the tenth makes it
	 * 11 and shows the rewarded ad instead.
	 */
	View.OnClickListener skipButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// From here on, the loaders fade the image in.
			index = 1;
			showFullScreenAd = false;
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/skipButtonOnClickListener");

			if ("Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())) {
				Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/skipButtonOnClickListener - 1873 ");
				fadeOutAndGetData();
			} else {

				if(mainActivity.getRewardedState().equals("Rewarded")){
					Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/skipButtonOnClickListener - 1878 ");

					mainActivity.setRewardedState("NotYet");
					fadeOutAndGetData();
				} else {
					skipCount++;
					Log.d("SOME_LOG", "MainFragment2/skipButtonOnClickListener/skipCount : " + skipCount);
					if (skipCount > 10) {
						Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/skipButtonOnClickListener - 1871 ");
						Log.d("SOME_LOG","MainFragment2/skipButtonOnClickListener/mainActivity.getMRewardedVideoAd().isLoaded() :"+mainActivity.getMRewardedVideoAd().isLoaded());
						// If no ad is loaded, the click changes only the count and sends the
						// analytics event.
						if (mainActivity.getMRewardedVideoAd().isLoaded()) {
							mainActivity.getMRewardedVideoAd().show();
						}
					}else {
						Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/skipButtonOnClickListener - 1875 ");
						fadeOutAndGetData();
					}
				}
			}
			// The skip analytics event is sent on every click, whichever branch ran.
			AppController.getInstance().sendEvent("megaphone", "action:megaphone skip", "lavel:megaphone skip");
		}
	};

	/**
	 * Options are refused for one's own post, the same rule as for chat.
	 */
	View.OnClickListener optionButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/optionButtonOnClickListener/onClick");
			if (mData == null) {
				return;
			}
			if (mData.getRegMbrSeq() == AppController.globals.getMember().getMbrSeq()) {
				Toast.makeText(mActivity ,R.string.toast_megaphone_my_contents, Toast.LENGTH_LONG).show();
			} else {
				showOptionDialog();
			}
		}
	};

	/**
	 * For non-premium members this opens the purchase dialog. If the member has become premium
	 * since the listener was attached, it rewires the previous button to step back instead.
	 */
	View.OnClickListener buyVipPremiumClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/buyVipPremiumClickListener/onClick");

			if(!AppController.globals.getMember().getItemPremium().equals("Y")){
				buyVipPremium();
			} else {
				mPrevButton.setBackgroundResource(R.drawable.btn_megaphone_prev_o);
				mPrevButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fadeOutAndGetPrevData();
					}
				});
			}
		}
	};

	/**
	 * Voice button and voice line both toggle playback through mBtnStartPlayOnClick.
	 */
	View.OnClickListener voiceButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/voiceButtonOnClickListener/onClick");
			Member member = AppController.globals.getMember();
			mBtnStartPlayOnClick();
		}
	};

	/**
	 * Handles getData replies. A null resultObject means no posts: chat and options are disabled
	 * and the current view stays.
	 */
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/successListener/onResponse/response : "+response.toString());
			RESTResult resultObj = Utils.getResponse(response);
			// The batch is parsed the same way as the Intent extra in onActivityCreated.
			if (resultObj.getResultObject() != null){
				try{
					JsonParser parser = new JsonParser();
					Object obj = parser.parse(resultObj.getResultObject().toString());
					JsonObject jsonObj = (JsonObject)obj;
					JsonArray array = jsonObj.get("elementData").getAsJsonArray();
					for(int i=0; i<array.size(); i++){
						JsonElement element = array.get(i);
						mMegaphoneList[i] = new Gson().fromJson(element, Megaphone.class);
					}
				} catch(Exception e){
					Log.e("SOME_LOG",MainFragment2.class.getSimpleName() + "/successListener/exception : "+e.toString());
				}

				// The batch restarts at slot 0, and indexmMegaphoneList restarts with it, so the
				// count toward the next refetch begins again.
				mData = mMegaphoneList[0];
				indexmMegaphoneList = 0;

				mText.setText(mData.getCont());
				mNicknameView.setText(mData.getNinm());
				mNicknameView.setVisibility(View.VISIBLE);
				mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
				mLocationView.setVisibility(View.VISIBLE);

				if (Utils.isNull(mData.getImg())) {
					mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));
					if (index == 1) {
						fadeIn();
					}
				} else {
					if (Utils.isNull(mData.getCtg2())) {
						imageLoader.get("https://chat-service.example/files/megaphone/" + mData.getImg(), getImageListener(mImageView));
					} else if ("self".equals(mData.getCtg2())) {
						imageLoader.get("https://chat-service.example/files/profile/" + mData.getImg(), getImageListener(mImageView));
					}
				}

				String url = mData.isPresence() ? "https://chat-service.example/files/openfire/online.png" : "https://chat-service.example/files/openfire/offline.png";
				imageLoader.get(url, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if (response.getBitmap() != null) {
							RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
							mNicknameView.setCompoundDrawablesWithIntrinsicBounds(avatar, null,null,null);
						}
					}
				});

				mOptionButton.setClickable(true);
				mChatButton.setClickable(true);

				// History and backCount are updated as in onActivityCreated, but no pass report is
				// sent for the first post of a fetched batch.
				historySeq = AppController.dbHelper.saveMegaphoneHistory(mData);
				backCount++;
				if (backCount > 3) {
					backCount = 3;
				}
			} else {
				if (index == 1) {
					fadeIn();
				}
				mOptionButton.setClickable(false);
				mChatButton.setClickable(false);
			}
			// Closes the loading dialog in both branches.
			onLoadingHide();
		}
	};

	//megaphone feed pass submit
	private void insertMgpPass(Megaphone mgp) {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/insertMgpPass");
		Member user = AppController.globals.getMember();
		// Sends the poster's member sequence and the post's bbsSeq as strings. The success
		// listener is null, so the reply is ignored and only failures reach coreLogic's error
		// listener.
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("regMbrSeq", mgp.getRegMbrSeq()+"");
		params2.put("bbsSeq", mgp.getBbsSeq()+"");

		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getData/url : " + "https://api.chat-service.example/megaphone/insertMgpPass");
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getData/params : "+params2.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.chat-service.example/megaphone/insertMgpPass", new JSONObject(params2),
				null,
				AppController.coreLogic.getErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}


	/**
	 * Requests a new batch filtered by the member's country code and the stored location, gender
	 * and age preferences; successListener fills mMegaphoneList from the reply.
	 */
	private void getData() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getData");
		Member user = AppController.globals.getMember();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ctryCd", user.getCtryCd());
		params.put("ctryFg", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION"));
		params.put("genderFg", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER"));

		params.put("schAge", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE"));

		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getData/url : " + "https://api.chat-service.example/megaphone/getMegaphoneList");
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getData/params : "+params.toString());

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.chat-service.example/megaphone/getMegaphoneList", new JSONObject(params),
				successListener,
				AppController.coreLogic.getErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Steps back one entry in the local history. The entry found for historySeq becomes mData, and
	 * its own historySeq becomes the key for the next step back. With no image the text is filled
	 * here; with one, getImageListener fills it when the bitmap arrives. If no entry is found,
	 * historySeq resets to 0 and the not-exist toast appears.
	 */
	private void getPrevData() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getPrevData");
		mData = AppController.dbHelper.getMegaphoneHistory(historySeq);
		if (mData != null) {
			historySeq = mData.getHistorySeq();
			if (Utils.isNull(mData.getImg())) {
				mText.setText(mData.getCont());
				mNicknameView.setText(mData.getNinm());
				mNicknameView.setVisibility(View.VISIBLE);
				mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
				mLocationView.setVisibility(View.VISIBLE);
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));
				if (index == 1) {
					fadeIn();
				}
			} else {
				if (Utils.isNull(mData.getCtg2())) {
					imageLoader.get("https://chat-service.example/files/megaphone/"+mData.getImg(), getImageListener(mImageView));
				} else if ("self".equals(mData.getCtg2())){
					imageLoader.get("https://chat-service.example/files/profile/"+mData.getImg(), getImageListener(mImageView));
				}
			}

			onLoadingHide();

			// The status icon comes from the chat server's presence endpoint for the poster's
			// account, not from the stored isPresence flag.
			String url = MessageFormat.format("https://openfire.chat-service.example/plugins/presence/status?jid={0}@chat-service.example&images=https://chat-service.example/files/openfire/--IMAGE--.png", mData.getRegMbrSeq() + "");
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getPrevData/onErrorResponse : "+error.toString());
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getPrevData/onResponse");
					if (response.getBitmap() != null) {
						RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
						mNicknameView.setCompoundDrawablesWithIntrinsicBounds(avatar, null,null,null);
					}
				}
			});
			mOptionButton.setClickable(true);
			mChatButton.setClickable(true);
			// Uses up one of the allowed back steps.
			backCount--;
		} else {
			historySeq = 0;
			Toast.makeText(mActivity, getString(R.string.toast_data_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a fresh options sheet on each call and binds the three action listeners; touching
	 * outside closes it.
	 */
	private void showOptionDialog() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/showOptionDialog");
		View dialogMegaphoneOption = AppController.coreViews.getDialogMegaphoneOption();
		Button report = (Button) dialogMegaphoneOption.findViewById(R.id.dialog_megaphone_report);
		report.setOnClickListener(reportButtonOnClickListener);
		Button block = (Button) dialogMegaphoneOption.findViewById(R.id.dialog_megaphone_block);
		block.setOnClickListener(blockButtonOnClickListener);
		Button hide = (Button) dialogMegaphoneOption.findViewById(R.id.dialog_megaphone_hide);
		hide.setOnClickListener(hideButtonOnClickListener);
		optionDialog = new CustomDialog(mActivity, dialogMegaphoneOption);
		optionDialog.setCanceledOnTouchOutside(true);
		optionDialog.show();
	}

	/**
	 * Offers to open a chat for the volt price of entry 101. On confirm, the live balance is
	 * compared with the price: for example, balance 3 and price 5 closes this dialog and opens the
	 * shortage dialog, while balance 5 and price 5 goes on to consumeChatVolt.
	 */
	private void getDialogChatRequest() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getDialogChatRequest");
		// The title gets the poster's nickname as argument 0; the message gets the price and the
		// current balance as arguments 0 and 1.
		final String title = MessageFormat.format(getString(R.string.dialog_volt_use_chat_title), mData.getNinm());
		final String message = MessageFormat.format(getString(R.string.dialog_volt_use_chat_message), AppController.dbHelper.loadVoltData(101).getVoltQty(), AppController.globals.getMember().getVoltCount());
		customDialog = new CustomDialog(getActivity(), title, message, new OnClickListener() {
			@Override
			public void onClick(View v) {
				int voltCount = AppController.globals.getMember().getVoltCount();
				int voltQty = AppController.dbHelper.loadVoltData(101).getVoltQty();

				if (voltCount < voltQty) {
					customDialog.dismiss();
					getDialogChatVoltUseFail();
					AppController.getInstance().sendEvent("chat", "action:chat request failed - bolt shortage", "label:action:chat request failed - bolt shortage");

				} else {
					consumeChatVolt(voltQty);
				}
			}
		}, getString(R.string.dialog_button_chat_request), new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		customDialog.show();
	}

	/**
	 * Tells the user the balance is too low. Yes opens the shop activity, and both buttons close
	 * the dialog.
	 */
	private void getDialogChatVoltUseFail() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getDialogChatVoltUseFail");
		final String title = getString(R.string.dialog_volt_use_fail_title);
		final String message = MessageFormat.format(getString(R.string.dialog_volt_use_fail_message), AppController.globals.getMember().getVoltCount());
		voltUseFailDialog = new CustomDialog(getActivity(), title, message, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(getActivity(), SettingShopActivity.class));
				voltUseFailDialog.dismiss();
			}
		}, getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(View v) {
				voltUseFailDialog.dismiss();
			}
		}, getString(R.string.no));
		voltUseFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		voltUseFailDialog.show();
	}

	/**
	 * Charges the chat price under the volt code of entry 101. On "true" the balance is reloaded
	 * and the chat is opened.
	 */
	private void consumeChatVolt(int voltQty) {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/consumeChatVolt");
		JSONObject params = new JSONObject();
		try {
			params.put("voltCd", AppController.dbHelper.loadVoltData(101).getVoltCd());
			params.put("qty", voltQty);
			params.put("memo", AppController.dbHelper.loadVoltData(101).getTitl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				"https://api.chat-service.example/volts/consume", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						RESTResult resultObj = Utils.getResponse(response);
						if (resultObj.getSuccess().equals("true")) {
							getCountData();
							moveToChatWithPoster();
							AppController.getInstance().sendEvent("chat", "action:chat request completion", "label:chat request completion");
						}
					}
				},
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * The chat opens with globals' otherMember, so the poster (with his chat account) is fetched
	 * first.
	 */
	private void moveToChatWithPoster() {
		// The reply body itself is mapped to a Member, not unwrapped through Utils.getResponse as
		// other replies in this class are.
		String url = MessageFormat.format("https://api.chat-service.example/people/{0,number,#}", mData.getRegMbrSeq());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppController.globals.setOtherMember(new Gson().fromJson(response.toString(), Member.class));
						IFConversationActivity.moveToChat(getActivity());
					}
				},
				AppController.coreLogic.getErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Invites a store review for the reward of entry 201. The market button saves the current time
	 * before opening the store page, and the request code brings the user back through
	 * onActivityResult to reviewAppResult, which measures the time away.
	 */
	private void getDialogReviewApp() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getDialogReviewApp");
		View dialogReviewApp = AppController.coreViews.getDialogReviewApp();
		reviewAppDialog = new CustomDialog(getActivity(), dialogReviewApp);
		reviewAppDialog.setCanceledOnTouchOutside(true);
		ImageButton btnClose = (ImageButton) dialogReviewApp.findViewById(R.id.dialog_review_app_btn_close);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewAppDialog.dismiss();
			}
		});


		TextView txtMessage = (TextView) dialogReviewApp.findViewById(R.id.dialog_review_app_txt_message);
		txtMessage.setText(MessageFormat.format(getResources().getString(R.string.dialog_review_app_message), AppController.dbHelper.loadVoltData(201).getVoltQty()));

		LinearLayout btnMarket = (LinearLayout) dialogReviewApp.findViewById(R.id.dialog_review_app_btn_market);
		btnMarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.coreLogic.setPref("PREF_VALUE_REVIEW_VIEW_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ralbetor.rdchat"));
				startActivityForResult(intent, RequestCode.REQ_CODE_REVIEW_APP);
				reviewAppDialog.dismiss();
			}
		});
		reviewAppDialog.show();
	}

	/**
	 * The returned listener shows the placeholder if the load fails. When a bitmap arrives, it
	 * passes it through Utils.getAutoSampleSizeBitmap with 960, applies Blur.fastblur with 10 when
	 * the premium flag is set and not "Y", and shows the result with text fields read from mData
	 * at that moment. A null premium flag skips the blur.
	 */
	private ImageListener getImageListener(final ImageView imageView) {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getImageListener");
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					Bitmap bitmap = response.getBitmap();
					getBitmapPalette(bitmap);
					Bitmap photo = null;
					photo = Utils.getAutoSampleSizeBitmap(bitmap, 960);
					String itemPremium = AppController.globals.getMember().getItemPremium();
					if(itemPremium!=null){
						if (!itemPremium.equals("Y")) photo = Blur.fastblur(mActivity, photo, 10);
					}

					mText.setText(mData.getCont());
					mNicknameView.setText(mData.getNinm());
					mNicknameView.setVisibility(View.VISIBLE);
					mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
					mLocationView.setVisibility(View.VISIBLE);

					// A post with a voice clip swaps the text for the voice controls and, further
					// down, prepares the player.
					if (Utils.isNull(mData.getVoice())) {
						mText.setVisibility(View.VISIBLE);
						mVoiceArea.setVisibility(View.GONE);
					} else {
						mText.setVisibility(View.GONE);
						mVoiceArea.setVisibility(View.VISIBLE);
						String voiceUrl = "https://chat-service.example/files/voice/" + mData.getVoice();
					}

					imageView.setImageDrawable(new BitmapDrawable(getResources(), photo));

					// The arriving image fades in with the platform fade animation.
					imageView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
					mImageView.setVisibility(View.VISIBLE);

					if (index == 1) {
						fadeIn();
					}

					if(!Utils.isNull(mData.getVoice())){
						initMediaPlayer();
					}
					if (mVoiceProgress != null){
						mVoiceProgress.setProgress(0);
					}
					onLoadingHide();
				}
			}
		};
	}

	/**
	 * Generates a palette asynchronously; the callback reads the muted colour with 0 as its
	 * fallback.
	 */
	private void getBitmapPalette(Bitmap bitmap) {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getBitmapPalette");
		if (bitmap != null && !bitmap.isRecycled()) {
			Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
				@Override
				public void onGenerated(Palette palette) {
					palette.getMutedColor(0);
				}
			});
		}
	}

	/**
	 * Plays the app's fade-in on the image view and makes it visible when the animation ends,
	 * undoing the INVISIBLE set after a fade-out.
	 */
	private void fadeIn() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeIn");
		Animation fadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImageView.setVisibility(View.VISIBLE);
			}
		});
		mImageView.startAnimation(fadeIn);
	}

	/**
	 * As soon as the fade-out starts, clears the shown post, pausing any voice clip, and loads the
	 * next post in the same callback: from the cached batch while indexmMegaphoneList is 48 or
	 * less, and from the server once it is past 48. Example: at 48, getDataFromArray shows slot
	 * 49; at 49, getData fetches a new batch. When the fade ends, the image view stays hidden
	 * until a loader shows it again.
	 */
	private void fadeOutAndGetData() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeOutAndGetData");
		Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeOutAndGetData/onAnimationStart");
				Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeOutAndGetData/onAnimationStart/mPlayerState : "+mPlayerState);
				onLoadingShow();
				pausePlay();
				mText.setText("");
				mVoiceArea.setVisibility(View.GONE);
				// updateUI then redraws the play icon and zeroes the time label and bar.
				mPlayerState = PLAY_STOP;
				updateUI();
				mVoiceProgress.setProgress(0);
				mNicknameView.setText("");
				mNicknameView.setVisibility(View.INVISIBLE);
				mLocationView.setText("");
				mLocationView.setVisibility(View.INVISIBLE);
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));

				if (indexmMegaphoneList > 48) {
					getData();
				} else {
					getDataFromArray();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeOutAndGetData/onAnimationRepeat");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeOutAndGetData/onAnimationEnd");
				mImageView.setVisibility(View.INVISIBLE);
			}
		});
		mImageView.startAnimation(fadeOut);
	}

	/**
	 * Works only while backCount is above 0; otherwise it shows the not-exist toast without
	 * animating. At fade start it clears the views as fadeOutAndGetData does, except that it does
	 * not pause the player or reset the image to the placeholder, then getPrevData loads the
	 * earlier post.
	 */
	private void fadeOutAndGetPrevData() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/fadeOutAndGetPrevData");
		if (backCount > 0) {
			Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onLoadingShow();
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
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mImageView.setVisibility(View.INVISIBLE);
				}
			});
			mImageView.startAnimation(fadeOut);
		} else {
			Toast.makeText(mActivity, getString(R.string.toast_data_not_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Advances to the next cached slot. A filled slot becomes mData, is shown and saved to
	 * history, and the post left behind is reported as passed. An empty slot disables chat and
	 * options.
	 */
	private void getDataFromArray(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getDataFromArray");
		indexmMegaphoneList++;
		if(mMegaphoneList[indexmMegaphoneList]!=null){

			// The slot just before the new index holds the post being left.
			mPreData = mMegaphoneList[indexmMegaphoneList-1];
			mData = mMegaphoneList[indexmMegaphoneList];
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/getDataFromArray/mData : "+mData.toString());

			mText.setText(mData.getCont());
			mNicknameView.setText(mData.getNinm());
			mNicknameView.setVisibility(View.VISIBLE);
			mLocationView.setText(mData.getCityCdNm() + ", " + mData.getCtryCdNm());
			mLocationView.setVisibility(View.VISIBLE);

			if (Utils.isNull(mData.getImg())) {
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.megaphone_img_inner_square));
				if (index == 1) {
					fadeIn();
				}
			} else {
				if (Utils.isNull(mData.getCtg2())) {
					imageLoader.get("https://chat-service.example/files/megaphone/" + mData.getImg(), getImageListener(mImageView));
				} else if ("self".equals(mData.getCtg2())) {
					imageLoader.get("https://chat-service.example/files/profile/" + mData.getImg(), getImageListener(mImageView));
				}
			}

			String url = mData.isPresence() ? "https://chat-service.example/files/openfire/online.png" : "https://chat-service.example/files/openfire/offline.png";
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
						mNicknameView.setCompoundDrawablesWithIntrinsicBounds(avatar, null,null,null);
					}
				}
			});
			mOptionButton.setClickable(true);
			mChatButton.setClickable(true);

			// As with the first post, history grows and backCount is capped at 3.
			historySeq = AppController.dbHelper.saveMegaphoneHistory(mData);
			backCount++;
			if (backCount > 3) {
				backCount = 3;
			}

			// The pass report names the post being left, not the one now shown.
			insertMgpPass(mPreData);

		} else {
			if (index == 1) {
				fadeIn();
			}
			mOptionButton.setClickable(false);
			mChatButton.setClickable(false);
		}
		onLoadingHide();
	}

	/**
	 * Both loading helpers use mLoadingDialog, which onActivityCreated sets before any load
	 * starts.
	 */
	private void onLoadingShow() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onLoadingShow");
		mLoadingDialog.show();
	}

	private void onLoadingHide() {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onLoadingHide");
		mLoadingDialog.dismiss();
	}


	/**
	 * Voice button state machine: stopped or paused goes to playing, and playing goes to paused,
	 * with the icon following through updateUI. The state changes before the player call, so
	 * updateUI shows the new state even if starting fails.
	 */
	private void mBtnStartPlayOnClick(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/mBtnStartPlayOnClick");
		switch(mPlayerState){
			case PLAY_STOP :
				mPlayerState = PLAYING;
				startPlay();
				updateUI();
				break;
			case PLAYING :
				mPlayerState = PLAY_PAUSE;
				pausePlay();
				updateUI();
				break;
			case PLAY_PAUSE :
				mPlayerState = PLAYING;
				startPlay();
				updateUI();
				break;
		}
	}

	/**
	 * Prepares the clip for mData. The first call creates the player, and later calls reset it so
	 * it can take a new source. Preparation is asynchronous, and MediaPlayer rejects start before
	 * it has been prepared.
	 */
	private void initMediaPlayer(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/initMediaPlayer");
		if (mPlayer == null){
			mPlayer = new MediaPlayer();

		} else{
			mPlayer.reset();
		}
		// This fragment's onCompletion returns the state to stopped when the clip ends.
		mPlayer.setOnCompletionListener(this);

		String voiceurl = "https://chat-service.example/files/voice/"+mData.getVoice();

		try{
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(voiceurl);
			// The duration is only valid once the player is prepared, and the progress bar maximum
			// is taken from that duration.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The duration is in milliseconds. Example: 75,000 ms is 75 s, giving minute
					// 1, second 15 and the end label "01:15"; 9,000 ms gives "00:09".
					VoiceMaxPoint = mp.getDuration();
					mVoiceProgress.setMax(VoiceMaxPoint);

					// Music Time 설정하기
					int minute = (VoiceMaxPoint/1000)/60;
					int second = (VoiceMaxPoint/1000)%60;

					String playTime = "";
					String strminute = "";
					String strsecond = "";

					if ( minute<10)
						strminute += "0"+minute+":";
					else
						strminute += minute+":";

					if ( second<10 )
						strsecond += "0"+second;
					else
						strsecond += second;

					mVoiceStartTime.setText("00:00");
					playTime = strminute+strsecond;
					mVoiceEndTime.setText(playTime);
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e){
			// A failure while setting the source is only logged, and the player stays unprepared.
			Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> " + e);
		}
	}

	/**
	 * Starts or resumes playback and kicks off the 100 ms progress polling; a failure is shown to
	 * the user as a toast.
	 */
	private void startPlay(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/startPlay");
		Log.v("ProgressRecorder", "startPlay().....");
		try{
			mPlayer.start();
			mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 100);
		} catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getActivity(), "error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pauses when a player exists, and in every case posts one immediate progress update so the
	 * label and bar show where playback stopped.
	 */
	private void pausePlay(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/pausePlay");
		Log.v("ProgressRecorder", "pausePlay().....");

		if (mPlayer != null){
			mPlayer.pause();
		}
		mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 0);
	}

	/**
	 * The message is only queued, so updateUI below runs first and zeroes the bar. The handler
	 * then runs, sees PLAY_STOP and sets the bar to VoiceMaxPoint.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/onCompletion");
		mPlayerState = PLAY_STOP;
		mProgressHandler2.sendEmptyMessageDelayed(REC_STOP, 0);
		updateUI();
	}

	/**
	 * Maps mPlayerState to the button icon; the stopped state also zeroes the elapsed label and
	 * the bar.
	 */
	private void updateUI(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/updateUI");
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/updateUI/mPlayerState : "+mPlayerState);

		switch (mPlayerState){
			case PLAY_STOP :
				mVoice.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
				mVoiceStartTime.setText("00:00");
				mVoiceProgress.setProgress(0);
				break;
			case PLAYING :
				mVoice.setBackgroundResource(R.drawable.megaphone_voice_pause_icon);
				break;
			case PLAY_PAUSE :
				mVoice.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
				break;
		}
	}

	/**
	 * Builds a dialog of six age checkboxes. Confirm collects the checked ones in order as "1" to
	 * "6", stores them joined by commas (boxes 2 and 5 give "2,5"), and refreshes the age button.
	 */
	View.OnClickListener ageSearchClickListener  =  new OnClickListener(){
		public void onClick(View v) {
			Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/ageSearchClickListener/onClick");
			View dialogAgeSearch = AppController.coreViews.getAgeSearch();

			final CheckBox imageAge1 = (CheckBox) dialogAgeSearch.findViewById(R.id.age1);
			final CheckBox imageAge2 = (CheckBox) dialogAgeSearch.findViewById(R.id.age2);
			final CheckBox imageAge3 = (CheckBox) dialogAgeSearch.findViewById(R.id.age3);
			final CheckBox imageAge4 = (CheckBox) dialogAgeSearch.findViewById(R.id.age4);
			final CheckBox imageAge5 = (CheckBox) dialogAgeSearch.findViewById(R.id.age5);
			final CheckBox imageAge6 = (CheckBox) dialogAgeSearch.findViewById(R.id.age6);

			customDialog = new CustomDialog(getActivity(), getString(R.string.dialog_title_age_search), dialogAgeSearch, new OnClickListener() {
				@Override
				public void onClick(View v) {

					ageList  = new ArrayList();
					if(imageAge1.isChecked()){
						ageList.add("1");
					}
					if(imageAge2.isChecked()){
						ageList.add("2");
					}
					if(imageAge3.isChecked()){
						ageList.add("3");
					}
					if(imageAge4.isChecked()){
						ageList.add("4");
					}
					if(imageAge5.isChecked()){
						ageList.add("5");
					}
					if(imageAge6.isChecked()){
						ageList.add("6");
					}

					// Like the other filters, this takes effect only at the next getData.
					AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_AGE", Utils.join(ageList, ","));
					setAgeButtonStatus();
					customDialog.dismiss();

				}
			}, getString(R.string.btn_confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			}, getString(R.string.btn_close));
			customDialog.setCanceledOnTouchOutside(true);
			customDialog.show();
		}
	};

	/**
	 * Selects the age button when the stored age preference passes Utils.isNull and splits on
	 * commas into at least one part; for example, "2,5" gives two parts and the button turns on.
	 */
	private void setAgeButtonStatus(){
		Log.d("SOME_LOG",MainFragment2.class.getSimpleName() + "/setAgeButtonStatus");
		String prefAge = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE");
		if(!Utils.isNull(prefAge)) {
			String[] prefAgeArray = prefAge.split(",");
			if (prefAgeArray != null && prefAgeArray.length > 0) {
				mAgeSearchButton.setSelected(true);
			} else {
				mAgeSearchButton.setSelected(false);
			}
		} else {
			mAgeSearchButton.setSelected(false);
		}
	}

}
