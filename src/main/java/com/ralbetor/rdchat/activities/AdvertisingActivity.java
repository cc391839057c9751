/*
 * Shows a timed full-screen interstitial that, on each launch, either loads a banner ad or lists
 * VIP ticket offers, chosen by a view counter kept in preferences. A countdown in initTime is
 * sized by setInitTime from a per-day escalating ladder. A java.util.Timer thread decrements it
 * and closes the screen at zero, and finish saves the seconds left so the next onCreate can resume
 * from a stored end time. In ticket mode, a fetched item list fills four slots whose buttons post
 * a buy request, store the returned buy sequence and pause the countdown; onActivityResult then
 * reports the finished order and either closes the screen or resumes the countdown.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back, the close button, ad click-through, timer expiry and a confirmed purchase all leave
 * through the overridden finish, which persists the remaining seconds for the next launch.
 */
public class AdvertisingActivity extends Activity {

    AdView mAdView;
    // 광고 닫기 버튼
    ImageButton mAdClose;
    // 광고 타이머 표시
    TextView mAdRemainTime;
    //광고 설명
    TextView mAdComment;
    /**
     * Remaining countdown seconds, written on the main thread in onCreate and by the ad listener,
     * and decremented once a second on the Timer thread. It can be zero or negative when a resumed
     * end time has already passed, and the task treats both as expired.
     */
    int initTime;
    /**
     * When false, the timer task still fires every second but returns before touching initTime, so
     * the countdown freezes while a purchase is in progress.
     */
    private boolean isRunningTimer = true;
    /**
     * Kept in a field so the dialog's own button listener can reach the instance and dismiss it.
     */
    private CustomDialog dialog;
    /**
     * Cancelled both in finish and in onDestroy. Timer.cancel may be called repeatedly, and later
     * calls have no effect.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Shown only in ad mode while the ad loads, but dismissed unconditionally in onDestroy, so it
     * is created before the mode is chosen.
     */
    private Dialog mLoadingDialog;

    /**
     * Price labels for the four ticket slots, bound only in ticket mode and left null in ad mode.
     */
    TextView purchaseItemName1;
    TextView purchaseItemName2;
    TextView purchaseItemName3;
    TextView purchaseItemName4;

    /**
     * Clickable containers for the four slots; each gets its buy listener only after the item list
     * response arrives.
     */
    LinearLayout purchaseItemLayout1;
    LinearLayout purchaseItemLayout2;
    LinearLayout purchaseItemLayout3;
    LinearLayout purchaseItemLayout4;

    /**
     * Container for the ticket offers, visible only when the ad is not shown.
     */
    ScrollView mVipTicketLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "AdvertisingActivity/onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);

        // Obtained before branching because onDestroy dismisses it whatever mode was chosen.
        mLoadingDialog = AppController.coreViews.getProgressDialog(this);

        //이미 한번 시작된 opening ad 의 경우 저장된 시간 등에 대한 처리
        if (AppController.coreLogic.getPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME") > 0) {
            // A positive saved remaining time means an earlier countdown was interrupted. Resuming
            // from the stored absolute end time, rather than the saved seconds, counts the time
            // the screen was closed. Example: an end time 45000 ms ahead gives 45 seconds, and an
            // end time already passed gives zero or less, so the first tick finishes the screen.
            // If parsing throws, initTime keeps its default of 0 and the first tick also finishes.
            try {
                String endTime = AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_END_TIME");
                if (!Utils.isNull(endTime)) {
                    // Integer division truncates toward zero, so 45999 ms left becomes 45 seconds.
                    long remainTime = (Long.parseLong(AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_END_TIME")) - System.currentTimeMillis()) / 1000;
                    initTime = (int) remainTime;
                } else { //저장된 종료 시간이 없으면 새로 설정
                    // No end time is stored, so a fresh duration and end time are computed as if
                    // this were a new countdown.
                    setInitTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setInitTime();
        }

        // The counter cycles through 1, 2, 3, 4, 5, 6, 0 across launches: a stored -1 is treated
        // as 0, each launch adds one, and 7 wraps back to 0. Example: stored 5 becomes 6 and shows
        // tickets; stored 6 becomes 7, wraps to 0 and shows the ad.
        int viewOrder = AppController.coreLogic.getPrefInt("PREF_VALUE_ADVERTISING_VIEW_ORDER");
        if (viewOrder == -1) {
            viewOrder = 0;
        }
        viewOrder++;
        if (viewOrder > 6) {
            viewOrder = 0;
        }

        // Saved before the mode is acted on, so the next launch advances the cycle even if this
        // one closes early.
        AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_VIEW_ORDER", viewOrder);

        // Only orders 2 and 6 choose ticket mode, giving two ticket screens in every seven
        // launches. The same flag later drives setComment.
        String adViewYn = "Y";
        if (viewOrder == 2 || viewOrder == 6) {
            adViewYn = "N";
        }

        mAdView = (AdView) findViewById(R.id.advertising_adview);
        mVipTicketLayout = (ScrollView) findViewById(R.id.advertising_vip_wrap);

        // Ad mode shows the loading dialog first, and the listener hides it once the ad either
        // loads or fails, so the user is never left behind the dialog on failure.
        if ("Y".equals(adViewYn)) { //광고 노출
            onLoadingShow();
            mAdView.setVisibility(View.VISIBLE);
            mVipTicketLayout.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                    onLoadingHide();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    onLoadingHide();
                }

                // Zeroing initTime before finish makes finish save 0 as the remaining time, so the
                // next onCreate computes a new duration instead of resuming this one.
                @Override
                public void onAdLeftApplication() {
                    initTime = 0;
                    finish();
                    super.onAdLeftApplication();
                }
            });

        } else if ("N".equals(adViewYn)) { //티켓구매형 광고

            // Ticket mode hides the ad view, though mAdView is still bound so the lifecycle
            // methods below can forward to it.
            mAdView.setVisibility(View.GONE);
            mVipTicketLayout.setVisibility(View.VISIBLE);

            // purchase item text id
            purchaseItemName1 = (TextView) findViewById(R.id.vip_txt_item1);
            purchaseItemName2 = (TextView) findViewById(R.id.vip_txt_item2);
            purchaseItemName3 = (TextView) findViewById(R.id.vip_txt_item3);
            purchaseItemName4 = (TextView) findViewById(R.id.vip_txt_item4);

            // purchase item layout id
            purchaseItemLayout1 = (LinearLayout) findViewById(R.id.vip_layout_btn1);
            purchaseItemLayout2 = (LinearLayout) findViewById(R.id.vip_layout_btn2);
            purchaseItemLayout3 = (LinearLayout) findViewById(R.id.vip_layout_btn3);
            purchaseItemLayout4 = (LinearLayout) findViewById(R.id.vip_layout_btn4);

            // get item list json
            JsonArrayRequest jsArrayRequest = new JsonArrayRequest("https://api.itemshop.example/item/lists", new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    // The device language picks both the price currency and the item name: Korean
                    // uses the KRW price and Korean name, any other language the USD price and
                    // English name.
                    String locale = getResources().getConfiguration().locale.getLanguage();

                    // Each element is parsed and applied on its own. An exception on one element
                    // is caught at the end of the loop body, printed, and the loop moves on to the
                    // next element.
                    for (int i = 0; i < response.length(); i++) {
                        // define item name for period
                        String itemPeriodText = "";

                        try {

                            // Gson maps the element's fields onto Item; the getters below read the
                            // mapped values.
                            Item responseItem = new Gson().fromJson(response.getJSONObject(i).toString(), Item.class);

                            // item type 2: VIP ticket
                            if (responseItem != null && responseItem.getItemType() == 2) {

                                // Periods 1, 6, 12 and 0 get a display text. Any other period
                                // leaves it empty, so the label reads like "price/ name Use".
                                if ("ko".equalsIgnoreCase(locale)) {
                                    if (responseItem.getItemPeriod() == 1) {
                                        itemPeriodText = "1개월";
                                    } else if (responseItem.getItemPeriod() == 6) {
                                        itemPeriodText = "6개월";
                                    } else if (responseItem.getItemPeriod() == 12) {
                                        itemPeriodText = "1년";
                                    } else if (responseItem.getItemPeriod() == 0) {
                                        itemPeriodText = "무제한";
                                    }
                                } else {
                                    if (responseItem.getItemPeriod() == 1) {
                                        itemPeriodText = "1Month";
                                    } else if (responseItem.getItemPeriod() == 6) {
                                        itemPeriodText = "6Month";
                                    } else if (responseItem.getItemPeriod() == 12) {
                                        itemPeriodText = "1Year";
                                    } else if (responseItem.getItemPeriod() == 0) {
                                        itemPeriodText = "Forever";
                                    }
                                }

                                final JSONObject buyJsonObject = new JSONObject();
                                try {
                                    buyJsonObject.put("item_seq", Utils.getKeyEnc(Integer.toString(responseItem.getItemSeq())));
                                    buyJsonObject.put("item_code", responseItem.getItemCode());
                                    buyJsonObject.put("item_qty", responseItem.getItemQty());
                                    buyJsonObject.put("item_type", responseItem.getItemType());
                                    buyJsonObject.put("item_period", responseItem.getItemPeriod());
                                    buyJsonObject.put("mbr_seq", AppController.globals.getMember().getMbrSeq());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // define item button label for the analytics event
                                String itemPeriodLabel = "";
                                if (responseItem.getItemPeriod() == 1) {
                                    itemPeriodLabel = "1Month";
                                } else if (responseItem.getItemPeriod() == 6) {
                                    itemPeriodLabel = "5Month";
                                } else if (responseItem.getItemPeriod() == 12) {
                                    itemPeriodLabel = "1Year";
                                } else if (responseItem.getItemPeriod() == 0) {
                                    itemPeriodLabel = "Forever";
                                }

                                // Captured by the buy listeners and sent only after a successful
                                // buy request. Example: period 12 with English name X gives "click
                                // to a purchase 1Year  X button", with two spaces before the name.
                                final String categoryLabel = "click to a purchase " + itemPeriodLabel + "  " + responseItem.getItemNameEn() + " button";

                                // Item sequences 5, 6, 7 and 8 fill slots 1 to 4 in that order; a
                                // type-2 item with any other sequence is not shown.
                                if (responseItem.getItemSeq() == 5) {

                                    // The price text is written only when both prices are
                                    // non-zero; otherwise the label keeps its layout text, but the
                                    // slot still gets its buy listener below.
                                    if (responseItem.getPrcKrw() != 0 && responseItem.getPrcUsd() != 0) {
                                        if ("ko".equalsIgnoreCase(locale)) {
                                            // Example: KRW price 9900 with period 1 gives the
                                            // number string of "9900" followed by "/1개월", the
                                            // Korean name and "이용". The USD branch passes
                                            // Float.toString output, such as "9.99", to the same
                                            // formatter.
                                            purchaseItemName1.setText(Utils.getNumberString(Integer.toString(responseItem.getPrcKrw()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemName1.setText(Utils.getNumberString(Float.toString(responseItem.getPrcUsd()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameEn() + " Use");
                                        }
                                    }

                                    // Tapping the slot posts a buy request carrying only the item
                                    // sequence; the purchase itself is confirmed later in
                                    // onActivityResult.
                                    purchaseItemLayout1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            JSONObject requestBody = new JSONObject();
                                            try {
                                                requestBody.put("itemSeq", responseItem.getItemSeq());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            JsonObjectRequest jsobjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.itemshop.example/item/buy/request", requestBody,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("SOME_LOG", "onResponse = " + response.toString());

                                                            // A non-null success value is the server's buy
                                                            // sequence. It is stored in preferences so
                                                            // onActivityResult can send it back as "seq" when
                                                            // the order completes.
                                                            String buySeq = Utils.getResponse(response).getSuccess();

                                                            if (!Utils.isNull(buySeq)) {

                                                                AppController.getInstance().sendEvent("shop", "action:" + categoryLabel, "label:" + categoryLabel);

                                                                AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);

                                                                // Stops the countdown from expiring while the user
                                                                // is paying; onActivityResult resumes it on failure.
                                                                AdvertisingActivity.this.timerPause();
                                                            }

                                                        }
                                                    }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsobjRequest);
                                        }
                                    });

                                } else if (responseItem.getItemSeq() == 6) {

                                    // Same flow as slot 1 for item sequence 6, writing to the
                                    // second label and button.
                                    if (responseItem.getPrcKrw() != 0 && responseItem.getPrcUsd() != 0) {
                                        if ("ko".equalsIgnoreCase(locale)) {
                                            purchaseItemName2.setText(Utils.getNumberString(Integer.toString(responseItem.getPrcKrw()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemName2.setText(Utils.getNumberString(Float.toString(responseItem.getPrcUsd()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameEn() + " Use");
                                        }
                                    }

                                    // Same buy request as slot 1; the listener captures this
                                    // element's item and analytics label.
                                    purchaseItemLayout2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            JSONObject requestBody = new JSONObject();
                                            try {
                                                requestBody.put("itemSeq", responseItem.getItemSeq());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            JsonObjectRequest jsobjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.itemshop.example/item/buy/request", requestBody,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("SOME_LOG", "onResponse = " + response.toString());

                                                            String buySeq = Utils.getResponse(response).getSuccess();

                                                            if (!Utils.isNull(buySeq)) {

                                                                AppController.getInstance().sendEvent("shop", "action:" + categoryLabel, "label:" + categoryLabel);

                                                                AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);

                                                                AdvertisingActivity.this.timerPause();
                                                            }

                                                        }
                                                    }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsobjRequest);
                                        }
                                    });
                                } else if (responseItem.getItemSeq() == 7) {

                                    // Same flow as slot 1 for item sequence 7, writing to the
                                    // third label and button.
                                    if (responseItem.getPrcKrw() != 0 && responseItem.getPrcUsd() != 0) {
                                        if ("ko".equalsIgnoreCase(locale)) {
                                            purchaseItemName3.setText(Utils.getNumberString(Integer.toString(responseItem.getPrcKrw()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemName3.setText(Utils.getNumberString(Float.toString(responseItem.getPrcUsd()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameEn() + " Use");
                                        }
                                    }

                                    // Same buy request as slot 1, bound to the third slot.
                                    purchaseItemLayout3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            JSONObject requestBody = new JSONObject();
                                            try {
                                                requestBody.put("itemSeq", responseItem.getItemSeq());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            JsonObjectRequest jsobjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.itemshop.example/item/buy/request", requestBody,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("SOME_LOG", "onResponse = " + response.toString());

                                                            String buySeq = Utils.getResponse(response).getSuccess();

                                                            if (!Utils.isNull(buySeq)) {

                                                                AppController.getInstance().sendEvent("shop", "action:" + categoryLabel, "label:" + categoryLabel);

                                                                AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);

                                                                AdvertisingActivity.this.timerPause();
                                                            }

                                                        }
                                                    }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsobjRequest);
                                        }
                                    });
                                } else if (responseItem.getItemSeq() == 8) {

                                    // Same flow as slot 1 for item sequence 8, writing to the
                                    // fourth label and button.
                                    if (responseItem.getPrcKrw() != 0 && responseItem.getPrcUsd() != 0) {
                                        if ("ko".equalsIgnoreCase(locale)) {
                                            purchaseItemName4.setText(Utils.getNumberString(Integer.toString(responseItem.getPrcKrw()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemName4.setText(Utils.getNumberString(Float.toString(responseItem.getPrcUsd()), locale) + "/" + itemPeriodText + " " + responseItem.getItemNameEn() + " Use");
                                        }
                                    }


                                    // Same buy request as slot 1, bound to the fourth slot.
                                    purchaseItemLayout4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            JSONObject requestBody = new JSONObject();
                                            try {
                                                requestBody.put("itemSeq", responseItem.getItemSeq());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            JsonObjectRequest jsobjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.itemshop.example/item/buy/request", requestBody,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("SOME_LOG", "onResponse = " + response.toString());

                                                            String buySeq = Utils.getResponse(response).getSuccess();

                                                            if (!Utils.isNull(buySeq)) {


                                                                AppController.getInstance().sendEvent("shop", "action:" + categoryLabel, "label:" + categoryLabel);

                                                                AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", buySeq);

                                                                AdvertisingActivity.this.timerPause();
                                                            }

                                                        }
                                                    }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsobjRequest);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                }
            }, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };
            // The request runs asynchronously, so onCreate continues and starts the countdown
            // before any offers appear.
            AppController.getInstance().addToRequestQueue(jsArrayRequest);
        }

        // Bound in both modes; closing early goes through finish, which saves the remaining
        // seconds so the next launch resumes the same countdown.
        mAdClose = (ImageButton) findViewById(R.id.ad_btn_close);

        mAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        mAdRemainTime = (TextView) findViewById(R.id.ad_txt_remain_time);
        mAdComment = (TextView) findViewById(R.id.ad_txt_comment);

        // Draws the starting value right away, since the first timer tick only comes after one
        // second.
        setTime();
        setComment(adViewYn);

        // Runs on the Timer's background thread. Example: initTime 30 shows 29 after the first
        // second and reaches 00:00 on the thirtieth tick. The thirty-first tick sees 0, cancels
        // and finishes, so the screen closes about 31 seconds in.
        mTask = new TimerTask() {    // Timer 작업 Thread 생성
            @Override
            public void run() {    // 타이머가 할 일

                if (!isRunningTimer) {
                    return;
                }

                if (initTime <= 0) {                // 타이머 끝내기
                    // Cancelling first stops further ticks; finish cancels again, which Timer
                    // permits.
                    mTimer.cancel();
                    finish();
                } else {                        // 타이머 감소시키며 UI변경 작업 스레드에 부탁

                    // The decrement happens off the main thread, so setTime posts the label change
                    // to the UI thread instead of setting it here.
                    initTime--;

                    setTime();
                }
            }
        };
        mTimer = new Timer();
        // The first run is delayed by 1000 ms and then repeats every 1000 ms; the period is
        // fixed-delay, so ticks can drift slightly later than wall time.
        mTimer.schedule(mTask, 1000, 1000);         // Timer 실행

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String itemBuyType = "";

        Log.d("SOME_LOG", "AdvertisingActivity/onActivityResult");

        if (requestCode == RequestCode.REQ_CODE_SHOP) {

            Configuration config = new Configuration();
            config.locale = new Locale(AppController.coreLogic.getLanguage());

            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());

            // With RESULT_OK the payment extras are read, but only a result code of "100" goes on
            // to confirm the order. Any other code does nothing further here, so the countdown
            // stays as the buy request left it.
            if (resultCode == RESULT_OK) {
                String appMsg = data.getStringExtra("RESULT_CODE");
                String orderNo = data.getStringExtra("ORDER_NO");
                String appParam = data.getStringExtra("APP_PARAM");
                data.getStringExtra("APP_IN_CRCY_PRC");

                if (appMsg.equals("100")) {

                    JSONObject buyJsonObject;
                    String itemSeq = "";
                    int itemPeriod = 0;

                    // The getInt calls throw when a key is missing or not an integer, which skips
                    // the remaining reads. Example: a missing item_type leaves itemPeriod at 0,
                    // which is then labelled "Forever".
                    try {
                        buyJsonObject = new JSONObject(appParam);
                        itemSeq = buyJsonObject.getString("item_seq");
                        buyJsonObject.getInt("item_type");
                        buyJsonObject.getInt("item_qty");
                        itemPeriod = buyJsonObject.getInt("item_period");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The same period-to-label mapping as the buy buttons; any period outside 1,
                    // 6, 12 and 0 leaves the label empty.
                    if (itemPeriod == 1) {
                        itemBuyType = "1Month";
                    } else if (itemPeriod == 6) {
                        itemBuyType = "5Month";
                    } else if (itemPeriod == 12) {
                        itemBuyType = "1Year";
                    } else if (itemPeriod == 0) {
                        itemBuyType = "Forever";
                    }

                    // Example: period 1 gives "1Month VIP Ticket purchase completion", sent as
                    // both action and label.
                    final String categoryLabel = itemBuyType + " VIP Ticket purchase completion";
                    AppController.getInstance().sendEvent("shop", "action:" + categoryLabel, "label:" + categoryLabel);

                    final String innerItemSeq = itemSeq;
                    final String innerOrderNo = orderNo;
                    // The body combines three sources: the buy sequence saved when the slot was
                    // tapped, the item sequence from the returned APP_PARAM, and the order number
                    // from the result extras.
                    JSONObject requestBody = new JSONObject();
                    try {
                        requestBody.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
                        requestBody.put("itemSeq", innerItemSeq);
                        requestBody.put("orderNo", innerOrderNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // volley request
                    JsonObjectRequest jsobjRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.itemshop.example/item/buy/success", requestBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    String buySeq = Utils.getResponse(response).getSuccess();

                                    // Only the exact string "true" counts as success, and finish
                                    // then saves the remaining seconds. Any other value restarts
                                    // the countdown and shows the failure dialog.
                                    if (buySeq.equals("true")) {
                                        finish();
                                    } else {
                                        AdvertisingActivity.this.timerStart();
                                        AdvertisingActivity.this.alert(getString(R.string.volt_code_buy_fail), AdvertisingActivity.this);
                                    }

                                }
                            }, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };
                    AppController.getInstance().addToRequestQueue(jsobjRequest);

                }
            } else {

                // A cancelled or failed payment resumes the countdown and shows the failure
                // message.
                AdvertisingActivity.this.timerStart();
                AdvertisingActivity.this.alert(getString(R.string.volt_code_buy_fail), AdvertisingActivity.this);

            }
        }

        // Super runs after the shop result is handled, for every request code.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Used by the item list request and the completion request; it shows a fixed short toast and
     * changes no state.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            Log.d("SOME_LOG", "AdvertisingActivity/errorListener/onErrorResponse");

            Toast.makeText(AdvertisingActivity.this, "Failure payment", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The dialog is built on this activity; its button dismisses the instance stored in the dialog
     * field.
     */
    public void alert(String msg, final Context ctxt) {
        Log.d("SOME_LOG", "AdvertisingActivity/alert");
        dialog = new CustomDialog(this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        Log.d("SOME_LOG", "AdvertisingActivity/onBackPressed");

        finish();
    }

    /**
     * Flips the flag rather than clearing it, so it pauses only when the countdown is running; a
     * call while paused resumes it.
     */
    private void timerPause() {
        Log.d("SOME_LOG", "AdvertisingActivity/timerPause");

        isRunningTimer = !isRunningTimer;
    }

    /**
     * Sets the flag unconditionally, so it resumes whatever the current state.
     */
    private void timerStart() {
        Log.d("SOME_LOG", "AdvertisingActivity/timerStart");

        isRunningTimer = true;
    }

    @Override
    public void finish() {
        Log.d("SOME_LOG", "AdvertisingActivity/finish");

        mTimer.cancel();
        AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", initTime);
        super.finish();
    }

    /**
     * Picks the duration from a per-day step counter and stores the matching absolute end time.
     * Counter 0 or less gives 30 s and stores 1, then 1 gives 60 s and 2, 2 gives 180 s and 3, 3
     * gives 360 s and 4, 4 gives 720 s and 5. From 5 on it stays at 720 s.
     */
    private void setInitTime() {

        Log.d("SOME_LOG", "AdvertisingActivity/setInitTime");

        // 광고 횟수
        // 1회씩 수행했을 때 30초
        // 2회씩 수행했을 때 1분
        // 3회씩 수행했을 때 3분
        // 4회씩 수행했을 때 6분
        // 5회쨰 부터 12분으로 고정
        // 하루 지나면 처음부터 다시
        String savedDateTimeStr = AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_DATE");
        // The pattern keeps only the calendar day in the default time zone, so two parsed values
        // compare as midnights and the time of day is ignored.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateTimeStr = dtFormat.format(new Date());

        // On the very first run today's date is stored, so the comparison below finds the two days
        // equal and keeps the counter.
        if (Utils.isNull(savedDateTimeStr)) {
            AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_DATE", nowDateTimeStr);
            savedDateTimeStr = nowDateTimeStr;
        }
        Date savedDateTime = null;
        Date nowDateTime = null;
        try {
            savedDateTime = dtFormat.parse(savedDateTimeStr);
            nowDateTime = dtFormat.parse(nowDateTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A stored day earlier than today resets the counter to -1, which falls into the 30-second
        // branch, and moves the stored day forward. Example: a last countdown yesterday restarts
        // the ladder today.
        if (savedDateTime.compareTo(nowDateTime) < 0) {
            AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", -1);
            AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_DATE", nowDateTimeStr);
        }
        int adCountDown = AppController.coreLogic.getPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN");
        if (adCountDown > 0) {
            if (adCountDown == 1) {
                initTime = 1 * 60;
                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", 2);
            } else if (adCountDown == 2) {
                initTime = 3 * 60;
                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", 3);
            } else if (adCountDown == 3) {
                initTime = 6 * 60;
                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", 4);
            } else if (adCountDown == 4) {
                initTime = 12 * 60;
                AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", 5);
            } else {
                initTime = 12 * 60;
            }
        } else {
            initTime = 30;
            AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", 1);
        }

        //지금시간 + 남은초타이머 시간
        AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_END_TIME", Long.toString(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(initTime, TimeUnit.SECONDS)));
    }

    /**
     * Formats initTime as zero-padded minutes and seconds. Example: 185 gives minutes 3 and
     * seconds 5, shown as "03:05", and 720 gives "12:00".
     */
    private void setTime() {
        Log.d("SOME_LOG", "AdvertisingActivity/setTime");

        int minutes = initTime / 60;
        int second = initTime % 60;

        String tempMinutes;
        String tempSecond;

        if (minutes < 10) {
            tempMinutes = "0" + minutes;
        } else {
            tempMinutes = Integer.toString(minutes);
        }

        if (second < 10) {
            tempSecond = "0" + second;
        } else {
            tempSecond = Integer.toString(second);
        }
        final String finalMinute = tempMinutes;
        final String finalSecond = tempSecond;

        // It is called from both the main thread and the Timer thread. runOnUiThread makes the
        // TextView update happen on the main thread in either case, because views may only be
        // changed there.
        Thread t = new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mAdRemainTime.setText(finalMinute + ":" + finalSecond);

                    }
                });

            }
        });
        t.start();
    }

    /**
     * Shows the comment only in ad mode, then picks its text by day. The first showing on a given
     * day stores today and uses the standard message; later showings on the same day use the
     * "more" variant.
     */
    private void setComment(String adViewYn) {

        Log.d("SOME_LOG", "AdvertisingActivity/setComment");

        if ("N".equalsIgnoreCase(adViewYn)) {
            mAdComment.setVisibility(View.GONE);
        } else if ("Y".equalsIgnoreCase(adViewYn)) {
            mAdComment.setVisibility(View.VISIBLE);
        }

        String savedDateTimeStr = AppController.coreLogic.getPref("PREF_VALUE_ADVERTISING_TODAY_RECOMMEND_DATE");
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateTimeStr = dtFormat.format(new Date());

        if (Utils.isNull(savedDateTimeStr)) {
            AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_TODAY_RECOMMEND_DATE", nowDateTimeStr);
            mAdComment.setText(getString(R.string.dialog_today_recommend_msg));
        } else {
            // The stored and current values are compared as plain day strings, so a change of day
            // gives the standard message again and stores the new day.
            if (savedDateTimeStr.equalsIgnoreCase(nowDateTimeStr)) {
                mAdComment.setText(getString(R.string.dialog_today_recommend_msg_more));
            } else {
                AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_TODAY_RECOMMEND_DATE", nowDateTimeStr);
                mAdComment.setText(getString(R.string.dialog_today_recommend_msg));
            }
        }

    }

    @Override
    protected void onResume() {
        Log.d("SOME_LOG", "AdvertisingActivity/onResume");

        if (this.mAdView != null) {
            this.mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("SOME_LOG", "AdvertisingActivity/onPause");

        if (this.mAdView != null) {
            this.mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        Log.d("SOME_LOG", "AdvertisingActivity/onDestroy");

        mTimer.cancel();
        mLoadingDialog.dismiss();
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called only in ad mode, just before the ad request starts.
     */
    private void onLoadingShow() {

        Log.d("SOME_LOG", "AdvertisingActivity/onLoadingShow");

        mLoadingDialog.show();
    }

    /**
     * Called by the ad listener on either load or failure, so the dialog closes in both outcomes.
     */
    private void onLoadingHide() {

        Log.d("SOME_LOG", "AdvertisingActivity/onLoadingHide");

        mLoadingDialog.dismiss();
    }
}
