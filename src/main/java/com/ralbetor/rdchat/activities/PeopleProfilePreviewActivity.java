/*
 * Shows a preview of another member's profile. onCreate reads the member number and chat flag from
 * the intent extras, shows a loading dialog and requests the member's details. The details
 * response fills the header views, stores a copy as the global other member, and then requests the
 * member's images, which setImageList turns into a fixed grid of six cells. The isIng flag stays
 * true until the details response is handled, so taps on the photo and chat button do nothing
 * before then. Tapping chat first asks the server about an existing chat; if none is reported, a
 * dialog offers to spend volts, and a successful consume request opens the conversation.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.People;
import com.ralbetor.rdchat.models.PeopleImage;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleProfilePreviewActivity extends Activity {

    /**
     * Shared loader from the application singleton, used both for the direct icon and photo loads
     * and for the NetworkImageView grid cells.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private Dialog mLoadingDialog;
    /**
     * True from creation until the details response has been handled; the photo and chat click
     * handlers return early while it is set, because both read mPeople, which is null until then.
     */
    private boolean isIng = true;
    // GridView 의 사이즈.
    int gridViewSize = 6;

    // UI
    private CircularImageView mPhotoImageView;
    private TextView mNicknameTextView;
    private TextView mLocationTextView;
    private TextView mIntroduceTextView;
    private Button mChatButton;
    private GridView mImageGridView;
    /**
     * Parsed image models from the image list response; entries are appended and the list is never
     * cleared.
     */
    private List<PeopleImage> mImageDataList;

    private LayoutInflater inflater;

    // Data
    private People mPeople;

    // Image GridView
    private List<String> sImageList;

    // Full Screen 을 위한 정보 저장용.
    private List<HashMap<String, Object>> sFullScreenImageList;

    /**
     * Holds sImageList by reference, so later additions to that list show up once
     * notifyDataSetChanged is called.
     */
    private PeopleImageAdapter mImageAdapter;

    // 채팅 가능 여부 체크용.
    private String isPossibleChat;

    private String mOtherMemberNickname;

    // 선택한 회원 번호
    private int mOtherMemberSeq;

    private TextView mVoltConsume;

    /**
     * Kept as a field so its own button handlers and the consume response can dismiss it after it
     * is built.
     */
    private CustomDialog customDialog;
    private CustomDialog voltUseFailDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_profile_preview);
        Log.d("SOME_LOG", "PeopleProfilePreviewActivity/onCreate");

        // Get Data
        Bundle bundle = getIntent().getExtras();
        // Without extras the member number stays 0 and isPossibleChat stays null; a null flag
        // never equals "N", so chat visibility then depends only on the own-profile check.
        if (bundle != null) {
            mOtherMemberSeq = bundle.getInt("PARAM_MEMBER_SEQ");
            mOtherMemberNickname = bundle.getString("PARAM_NICKNAME");
            isPossibleChat = bundle.getString("PARAM_POSSIBLE_CHAT");
        }

        // Init Dialog
        mLoadingDialog = AppController.coreViews.getProgressDialog(PeopleProfilePreviewActivity.this);
        // Shown before any request is queued; the success path dismisses it, and the details error
        // listener receives it as well.
        onLoadingShow();

        // 사진
        mPhotoImageView = (CircularImageView) findViewById(R.id.people_profile_photo);
        // 닉네임
        mNicknameTextView = (TextView) findViewById(R.id.people_profile_nickname);
        // 지역
        mLocationTextView = (TextView) findViewById(R.id.people_profile_location);
        // 소개
        mIntroduceTextView = (TextView) findViewById(R.id.people_profile_introduce);

        // 채팅 신청 버튼
        mChatButton = (Button) findViewById(R.id.people_profile_chat_button);
        // The listener is a field initializer, so it already exists when onCreate runs.
        mChatButton.setOnClickListener(chatRequestButton);

        // 채팅 사용 볼트
        mVoltConsume = (TextView) findViewById(R.id.volt_consume_count);
        // Shows the chat cost as a negative count, for example a quantity of 3 is displayed as
        // "-3".
        mVoltConsume.setText("-" + Integer.toString(AppController.dbHelper.loadVoltData(111).getVoltQty()));

        // 동적으로 회원 사진의 가로/세로 설정
        int imageSize = (int) ((double) getResources().getDisplayMetrics().widthPixels * 0.5);
        // The photo is forced square at half the screen width, for example 1080 px wide gives a
        // 540 by 540 view.
        mPhotoImageView.getLayoutParams().width = imageSize;
        mPhotoImageView.getLayoutParams().height = imageSize;

        // 프로필 사진 클릭시 월페이지로 이동.
        mPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps until the details are loaded, since goToWall passes mPeople to the
                // next screen.
                if (isIng) return;

                goToWall();
            }
        });

        // 회원 이미지 목록
        mImageGridView = (GridView) findViewById(R.id.people_images_gallery);
        // All three lists start empty and are filled only after the image response arrives.
        mImageDataList = new ArrayList<>();
        sImageList = new ArrayList<>();
        // 상세 화면에서 사용할 BbsSeq 값 저장용.
        sFullScreenImageList = new ArrayList<>();

        // The adapter starts with an empty list, so the grid shows no cells until setImageList
        // pads it to six.
        mImageAdapter = new PeopleImageAdapter(PeopleProfilePreviewActivity.this, sImageList);
        mImageGridView.setAdapter(mImageAdapter);

        // Get Data
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Report activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void onLoadingShow() {
        mLoadingDialog.show();
    }

    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }

    private void goToWall() {
        // Go To Wall Activity
        Intent intent = new Intent(PeopleProfilePreviewActivity.this, WallPagerActivity.class);
        // The wall screen receives both the member number and the already loaded People object,
        // and finish() removes this preview so Back does not return to it.
        intent.putExtra("PARAM_MEMBER_SEQ", mOtherMemberSeq);
        intent.putExtra("PARAM_PEOPLE", mPeople);
        startActivity(intent);
        finish();
    }

    /**
     * 회원 상세 정보 가져오기
     */
    private void getData() {
        // The {0,number,#} pattern formats the int without grouping separators, so 12345 becomes
        // "12345" rather than "12,345".
        String url = MessageFormat.format("https://api.profilechat.example/people/{0,number,#}", mOtherMemberSeq);

        // An empty JSON object is passed as the body of this GET request.
        JSONObject obj = new JSONObject();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SOME_LOG", "onResponse = " + response.toString());

                        // RESTful API Result
                        mPeople = new Gson().fromJson(response.toString(), People.class);

                        // Copies the profile into a Member and stores it as the global other
                        // member, so other screens can read it without another request.
                        Member otherMember = new Member();
                        otherMember.setMbrSeq(mPeople.getMbrSeq());
                        otherMember.setEmail(mPeople.getEmail());
                        otherMember.setNinm(mPeople.getNinm());
                        otherMember.setCtryCd(mPeople.getCtryCd());
                        otherMember.setCtryCdNm(mPeople.getCtryCdNm());
                        otherMember.setCityCd(mPeople.getCityCd());
                        otherMember.setCityCdNm(mPeople.getCityCdNm());
                        otherMember.setIntd(mPeople.getIntd());
                        otherMember.setAge(mPeople.getAge());
                        otherMember.setGender(mPeople.getGender());
                        otherMember.setImg(mPeople.getImg());
                        otherMember.setIntd(mPeople.getIntd());
                        otherMember.setFirebaseChatUid(mPeople.getFirebaseChatUid());

                        AppController.globals.setOtherMember(otherMember);

                        // A null or empty nickname, or the deactivated marker, hides the loading
                        // dialog, shows a toast and closes the screen; getImageData is never
                        // called on this path.
                        if (Utils.isNull(mPeople.getNinm()) || "Deactivated member".equals(mPeople.getNinm())) {
                            onLoadingHide();
                            Toast.makeText(PeopleProfilePreviewActivity.this, getString(R.string.error_already_deactive), Toast.LENGTH_SHORT).show();
                            finish();
                            isIng = false;
                            return;
                        }

                        // 닉네임 설정
                        mNicknameTextView.setText(mPeople.getNinm());

                        // 접속 상태 (온라인 아이콘)
                        String onlineIconURL = mPeople.isPresence()
                                ? "https://profilechat.example/files/openfire/online.png"
                                : "https://profilechat.example/files/openfire/offline.png";
                        // The presence flag picks the online or offline icon, which is drawn
                        // rounded to the left of the nickname; load errors are ignored and leave
                        // no icon.
                        imageLoader.get(onlineIconURL, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                if (response.getBitmap() != null) {
                                    RoundedAvatarDrawable d = new RoundedAvatarDrawable(response.getBitmap());
                                    mNicknameTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        // 소개
                        if (!Utils.isNull(mPeople.getIntd())) {
                            // The introduction is wrapped in double quotes and set only when it is
                            // non-empty.
                            mIntroduceTextView.setText("\""+mPeople.getIntd()+"\"");
                        }

                        // 위치 정보
                        if (!Utils.isNull(mPeople.getCtryCdNm())) {
                            // Shown as "city, country" only when the country name is present; the
                            // city name is not checked separately.
                            mLocationTextView.setText(mPeople.getCityCdNm()+", "+mPeople.getCtryCdNm());
                        }

                        // 프로필 사진
                        if (!Utils.isNull(mPeople.getImg())) {
                            String imageUrl = "https://profilechat.example/files/profile/"+mPeople.getImg();
                            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    if (response.getBitmap() != null) {
                                        // The loaded bitmap goes through
                                        // Utils.getAutoSampleSizeBitmap with 960 before it is
                                        // wrapped in a rounded drawable.
                                        Bitmap bitmap = Utils.getAutoSampleSizeBitmap(response.getBitmap(), 960);
                                        RoundedAvatarDrawable d = new RoundedAvatarDrawable(bitmap);
                                        mPhotoImageView.setImageDrawable(d);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                        }

                        // Circle Profile Image Border Color.
                        if ("F".equals(mPeople.getGender())) {
                            // Only "F" and "M" set a border color; any other gender value keeps
                            // the view's existing border.
                            mPhotoImageView.setBorderColor(getResources().getColor(R.color.gender_f));
                        } else if ("M".equals(mPeople.getGender())) {
                            mPhotoImageView.setBorderColor(getResources().getColor(R.color.gender_m));
                        }

                        // The chat button and cost are made visible only when the profile does not
                        // belong to the logged-in member.
                        if (mPeople.getMbrSeq() != AppController.coreLogic.getMemberSeq()) {
                            // 채팅 버튼
                            mChatButton.setVisibility(View.VISIBLE);
                            mVoltConsume.setVisibility(View.VISIBLE);
                        }

                        // 채팅 불가능 상태 체크.
                        if ("N".equalsIgnoreCase(isPossibleChat)) {
                            // This check runs after the one above, so a chat flag of "N", in any
                            // case, hides both views even for other members.
                            mChatButton.setVisibility(View.GONE);
                            mVoltConsume.setVisibility(View.GONE);
                        }

                        // Get Image Data
                        getImageData();

                        // Loading Hide
                        onLoadingHide();
                        // Cleared last, after the image request is queued and the dialog hidden,
                        // which enables the photo and chat taps.
                        isIng = false;
                    }
                }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this screen attaches the same basic auth header from coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * 회원 사진 Feed 이미지 가져오기
     */
    private void getImageData() {
        // Fetches the member's images as a JSON array; it runs only after the details have loaded.
        String url = MessageFormat.format("https://api.profilechat.example/people/{0,number,#}/images/some", mOtherMemberSeq);

        JsonArrayRequest req = new JsonArrayRequest(
                url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("SOME_LOG", "onResponse = " + response.toString());

                for (int i = 0; i < response.length(); i++) {
                    // Each element is parsed on its own, so a bad element is logged and skipped
                    // while the rest are still added.
                    try {
                        JSONObject object = response.getJSONObject(i);
                        PeopleImage peopleImage = convertModel(object);

                        // Add Data
                        mImageDataList.add(peopleImage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Load Data & Set Adapter Data
                setImageList();
            }
        }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // The response handler calls setImageList once per response, after all elements have been
        // parsed.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Feed 이미지 설정하기
     */
    private void setImageList() {
        // Maps each image's category to a folder: megaphone with ctg2 "self" uses the profile
        // folder and other megaphone images the megaphone folder, feed the feed folder, profile
        // the profile folder; any other category leaves the path empty and the image is skipped.
        for (int i = 0; i < mImageDataList.size(); i++) {

            // bbsSeq 와 이미지 Path 를 리스트에 저장.
            PeopleImage feedImage = mImageDataList.get(i);
            if (feedImage != null) {
                String ctg1 = feedImage.getCtg1();
                // Lower-casing lets "Feed" match "feed"; a null category stays null, and the
                // constant-first equals calls below treat it as no match.
                if (!Utils.isNull(ctg1)) ctg1 = ctg1.toLowerCase();
                String ctg2 = feedImage.getCtg2();
                if (!Utils.isNull(ctg2)) ctg2 = ctg2.toLowerCase();
                String fullPath = "";
                if ("megaphone".equals(ctg1)) {

                    if (!"self".equals(ctg2)) {
                        fullPath = "https://profilechat.example/files/megaphone";
                    } else {
                        fullPath = "https://profilechat.example/files/profile";
                    }
                } else if ("feed".equals(ctg1)) {
                    fullPath = "https://profilechat.example/files/feed";
                } else if ("profile".equals(ctg1)) {
                    fullPath = "https://profilechat.example/files/profile";
                }

                if (!Utils.isNull(fullPath) && !Utils.isNull(feedImage.getImg())) {
                    // One image record can hold several file names separated by commas, and each
                    // becomes its own cell; for example "a.jpg,b.jpg" in a feed record gives two
                    // cells in the feed folder.
                    String[] imageList = feedImage.getImg().split(",");
                    for (String fileName : imageList) {
                        // Stops at six cells; break leaves only the inner loop, so each later
                        // record breaks immediately without adding more.
                        if (sImageList.size() == gridViewSize) {
                            break;
                        }

                        sImageList.add(fullPath+"/"+fileName);

                        // Full Screen 보기에서 사용하기 위한 bbsSeq 와 image path 값.
                        HashMap<String,Object> fullScreenMap = new HashMap<String,Object>();
                        // Added in the same step as sImageList, so the two lists stay
                        // index-aligned for real images and a grid position maps to its path and
                        // bbsSeq.
                        fullScreenMap.put("path", fullPath+"/"+fileName);
                        fullScreenMap.put("bbsSeq", feedImage.getBbsSeq());
                        sFullScreenImageList.add(fullScreenMap);
                    }
                }
            }
        }

        // 리스트의 이미지가 기본 gridViewSize 보다 작을 경우, 채워 넣기.
        if (sImageList.size() < gridViewSize) {
            // Pads the grid to six cells with empty strings; for example two images give four
            // blanks at positions 2 to 5, which have no matching full-screen entry.
            for (int i = sImageList.size(); i < gridViewSize; i++) {
                sImageList.add("");
            }
        }

        // Redraws the grid from sImageList.
        mImageAdapter.notifyDataSetChanged();
    }

    private void getDialogChatRequest() {
        // Title is formatted with the member's nickname, and the message with the chat cost and
        // the member's current volt balance.
        String dialogTitle = MessageFormat.format(
                getString(R.string.dialog_volt_use_chat_title), mPeople.getNinm()
        );
        String dialogMessage = MessageFormat.format(
                getString(R.string.dialog_volt_use_chat_message),
                AppController.dbHelper.loadVoltData(111).getVoltQty(),
                AppController.globals.getMember().getVoltCount()
        );
        customDialog = new CustomDialog(PeopleProfilePreviewActivity.this,
                dialogTitle,
                dialogMessage,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Balance and cost are read again at click time instead of reusing the
                        // values shown in the message.
                        int voltCount = AppController.globals.getMember().getVoltCount(); // 보유한 볼트
                        int voltQty = AppController.dbHelper.loadVoltData(111).getVoltQty();

                        // 신청하는데 필요한 볼트 보다 보유한 볼트가 적을 경우.
                        if (voltCount < voltQty) {
                            // For example a balance of 2 against a cost of 3 closes this dialog
                            // and opens the recharge dialog; a balance equal to the cost proceeds
                            // to consume.
                            customDialog.dismiss();

                            // Volt 충전이 필요하다는 Dialog 표시.
                            getDialogChatVoltUseFail();
                            AppController.getInstance().sendEvent("chat", "action:chat request failed - bolt shortage", "label:action:chat request failed - bolt shortage");
                        } else {
                            // 볼트를 사용하기 위한 처리.
                            consumeChatVolt(voltQty);
                        }
                    }
                },
                getString(R.string.dialog_button_chat_request),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

    private void getDialogChatVoltUseFail() {
        String dialogTitle = getString(R.string.dialog_volt_use_fail_title);
        String dialogMessage = MessageFormat.format(
                getString(R.string.dialog_volt_use_fail_message),
                AppController.globals.getMember().getVoltCount()
        );
        // Yes opens the shop screen and closes the dialog, No only closes it; this preview stays
        // open in both cases.
        voltUseFailDialog = new CustomDialog(PeopleProfilePreviewActivity.this,
                dialogTitle,
                dialogMessage,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 볼트 충전 화면으로 이동
                        Intent intent = new Intent(PeopleProfilePreviewActivity.this, SettingShopActivity.class);
                        startActivity(intent);

                        voltUseFailDialog.dismiss();
                    }
                },
                getString(R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        voltUseFailDialog.dismiss();
                    }
                },
                getString(R.string.no)
        );
        voltUseFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        voltUseFailDialog.show();
    }

    private void consumeChatVolt(int voltQty) {
        // The body carries the volt code, quantity and title as memo, all from the same volt
        // record as the displayed cost; a JSONException is only logged, and the request is still
        // sent with whatever fields were set.
        JSONObject params = new JSONObject();
        try {
            params.put("voltCd", AppController.dbHelper.loadVoltData(111).getVoltCd());
            params.put("qty", voltQty);
            params.put("memo", AppController.dbHelper.loadVoltData(111).getTitl());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.profilechat.example/volts/consume", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success is compared against the string "true"; any other result does
                        // nothing, leaving the request dialog open.
                        RESTResult result = Utils.getResponse(response);

                        // Show Result
                        if (result.getSuccess().equals("true")) {
                            // Opens the conversation and then closes the request dialog.
                            IFConversationActivity.moveToChat(PeopleProfilePreviewActivity.this);

                            customDialog.dismiss();
                            AppController.getInstance().sendEvent("chat", "action:chat request completion", "label:chat request completion");
                        }
                    }
                }, errorListener)

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Shared by the consume request and the chat-exist check; it shows a short toast and changes
     * no dialog or state.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(),
                    "Failure Chat", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Gson maps one array element onto a PeopleImage.
     */
    private final PeopleImage convertModel(JSONObject obj) {
        return new Gson().fromJson(obj.toString(), PeopleImage.class);
    }

    /**
     * Chat Request Click Listener
     */
    View.OnClickListener chatRequestButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same guard as the photo tap, since the URL below needs mPeople.
            if (isIng) return;

            AppController.getInstance().sendEvent("chat", "action:click to a chat button", "label:click to a chat button");
            // Check Chat Exist
            String url = MessageFormat.format("https://api.profilechat.example/member/chat/exist/{0,number,#}", mPeople.getMbrSeq());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The member's country is saved under their member number before the
                            // result is checked, so it is stored whether or not a chat opens.
                            RESTResult result = Utils.getResponse(response);

                            // 최근 채팅한 국가 정보 저장.
                            AppController.dbHelper.saveLocation(mPeople.getMbrSeq(), mPeople.getCtryCd());

                            // When the check reports success the conversation opens directly and
                            // no volts are spent; otherwise the volt dialog is offered.
                            if (result.getSuccess().equals("true")) {
                                IFConversationActivity.moveToChat(PeopleProfilePreviewActivity.this);
                                AppController.getInstance().sendEvent("chat", "action:chat request completion", "label:chat request completion");
                            } else {
                                getDialogChatRequest();
                            }
                        }
                    }, errorListener)

            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    };

    /**
     * 선택한 이미지에 대한 게시판 번호 가져오기
     */
    public View.OnClickListener imageClickListener(final int position) {

        // Each grid cell gets its own listener capturing its position, which indexes
        // sFullScreenImageList.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> fullScreenMap = sFullScreenImageList.get(position);
                String imagePath = fullScreenMap.get("path").toString();
                // bbsSeq is stored as an Object, so it is turned into a string and parsed back to
                // an int.
                int bbsSeq = Integer.parseInt(fullScreenMap.get("bbsSeq").toString());

                // Paths in the profile folder, including megaphone self images, open as a single
                // full-screen image at index 0; all others open the feed post by its bbsSeq.
                if (imagePath.indexOf("/files/profile/") > -1) {
                    String[] megaphoneImages = new String[1];
                    megaphoneImages[0] = imagePath;

                    // Starting new intent
                    Intent intent = new Intent(PeopleProfilePreviewActivity.this, FullScreenViewActivity.class);
                    intent.putExtra("PARAM_FEED_IMAGE_LIST",
                            megaphoneImages);
                    intent.putExtra("PARAM_FEED_IMAGE_POSITION", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PeopleProfilePreviewActivity.this, FeedViewActivity.class);
                    intent.putExtra("PARAM_FEED_SEQ", bbsSeq);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Renders each URL string from sImageList as one grid cell; empty strings are padding cells.
     */
    class PeopleImageAdapter extends BaseAdapter {

        Context context;
        List<String> lists;

        public PeopleImageAdapter(Context context, List<String> lists) {
            this.context = context;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The inflater is fetched on first use and cached on the activity field for later
            // calls.
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            ViewHolder holder = null;

            // A new row view is inflated only when there is no recycled one; otherwise its holder
            // is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_people_image_item, null);
                holder = new ViewHolder();
                holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
                holder.txt = (TextView) convertView.findViewById(R.id.txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.img.setTag(position);


            // Get Data
            final String imagePath = (String) getItem(position);
            // Only empty strings are added as padding, so this branch runs for every cell.
            if (imagePath != null) {
                // Padding cells get a transparent background and no click listener, which keeps
                // taps from indexing past the full-screen list.
                if (Utils.isNull(imagePath)) {
                    // 이미지가 없을 경우 투명 처리.
                    holder.img.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                } else {
                    holder.img.setImageUrl(imagePath, imageLoader);
                    holder.img.setOnClickListener(imageClickListener(position));
                }

                // 6번째 칸에는 더보기 버튼 표시.(+)
                if (position == 5) {
                    holder.img.setVisibility(View.GONE);
                    holder.txt.setVisibility(View.VISIBLE);
                    holder.txt.setText(getString(R.string.btn_more));
                    holder.txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToWall();
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the image and text views of one cell so recycled views skip findViewById.
     */
    public class ViewHolder {
        NetworkImageView img;
        TextView txt;
    }
}
