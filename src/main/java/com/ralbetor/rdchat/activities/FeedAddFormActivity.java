/*
 * Lets the user compose a feed post with a category, some text and up to seven photos, then posts
 * it and opens the created feed entry. onCreate builds a custom action bar title, takes the
 * category from the "ctg2" extra or defaults to selfie when no extras come, and places the pick
 * button in the horizontal image strip. Each photo picked comes back through onActivityResult to
 * attachPhotoView, which caches a scaled copy and uploads it at once; the upload listeners count
 * pending uploads down and keep isIng true until all have answered. The post button validates,
 * reorders the saved upload names into pick order, and calls submit, whose success opens
 * FeedViewActivity; that activity's result finishes this one with RESULT_OK. onResume also handles
 * text and image share intents, and a shared YouTube link gets a thumbnail preview.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.CustomGallery;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAddFormActivity extends AppCompatActivity {

    String action;
    /**
     * The pick button view, held here after onActivityResult takes it out of the strip so it can
     * be put back as the last child.
     */
    View addView;
    /**
     * Server-side saved names from upload responses, in arrival order; the post button rebuilds it
     * in pick order before submit joins it with commas.
     */
    ArrayList<String> uploadImgList;
    /**
     * One key per attached photo, in attach order: the cache file path from "temp" onward, used to
     * look up saved names in uploadFileTempOrderMap.
     */
    ArrayList<String> uploadFileTempOrderList;
    /**
     * Maps the "filedataFileName" of an upload response to its "saveUploadName", so names can be
     * put back into pick order.
     */
    HashMap<String, String> uploadFileTempOrderMap;

    /**
     * Category code sent as "ctg2"; null or empty means no category is chosen yet, which valid
     * rejects unless the code is selfie.
     */
    String ctg2Cd;
    String ctg2Nm;

    private LinearLayout llFeedImagelistRoot;
    private HorizontalScrollView feedImagelistScrollView;
    private LinearLayout llFeedImagelistContainer;
    private EditText tvText;
    private ImageButton btnPick;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    TextView tvTitleCenter;
    LinearLayout titleRightLayout;
    TextView tvTitleRight;
    Button btnGalleryPick;
    Button btnGalleryPickMul;
    ToggleButton postShareFacebookToggle;

    /**
     * True while at least one upload has not answered; it blocks both submitting and removing
     * photos.
     */
    boolean isIng = false;
    /**
     * Set when the create request is sent and cleared only on its error, so a second tap cannot
     * send a duplicate post.
     */
    boolean isSubmitted = false;
    /**
     * Number of attached photo views; when removals bring it back to zero both lists are replaced
     * with fresh ones.
     */
    int count = 0;
    /**
     * Uploads sent but not yet answered; attachPhotoView raises it and both upload listeners lower
     * it.
     */
    int pendingUploadCount = 0;
    String inputHint;

    /**
     * "youtube", "vimeo" or an empty string, as set by setCalledPath from shared text.
     */
    String calledPath = "";
    FrameLayout flFeedImageSection;
    NetworkImageView youtubeImageView;
    ImageView youtubePlayImageView;
    String youtubeId;
    String vimeoId;
    String vimeoThumb_img;

    /**
     * Kept as a field so the category button handler can dismiss the dialog this listener opened.
     */
    CustomDialog customDialog;

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Opens the category dialog; onCreate only wires it to the title when the category is not
     * selfie, so a selfie post cannot switch category.
     */
    View.OnClickListener categoryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View inputView = AppController.coreViews.getDialogFeedCategory();

            Button btnCtgFood = (Button) inputView.findViewById(R.id.category_food);
            Button btnCtgPlay = (Button) inputView.findViewById(R.id.category_play);
            Button btnCtgPlace = (Button) inputView.findViewById(R.id.category_place);
            Button btnCtgStuff = (Button) inputView.findViewById(R.id.category_stuff);
            Button btnCtgStyle = (Button) inputView.findViewById(R.id.category_style);
            Button btnCtgHumor = (Button) inputView.findViewById(R.id.category_humor);
            Button btnCtgHobby = (Button) inputView.findViewById(R.id.category_hobby);

            // All seven buttons share one handler, which tells them apart by view id.
            btnCtgFood.setOnClickListener(categoryButtonOnClickListenre);
            btnCtgPlay.setOnClickListener(categoryButtonOnClickListenre);
            btnCtgPlace.setOnClickListener(categoryButtonOnClickListenre);
            btnCtgStuff.setOnClickListener(categoryButtonOnClickListenre);
            btnCtgStyle.setOnClickListener(categoryButtonOnClickListenre);
            btnCtgHumor.setOnClickListener(categoryButtonOnClickListenre);
            btnCtgHobby.setOnClickListener(categoryButtonOnClickListenre);

            customDialog = new CustomDialog(FeedAddFormActivity.this, inputView);
            customDialog.show();
        }
    };

    /**
     * Copies the tapped label into the title, maps the button id to its category code, refreshes
     * the input hint and closes the dialog. An id outside the seven cases leaves ctg2Cd as it was.
     */
    View.OnClickListener categoryButtonOnClickListenre = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // findViewById matches the view itself when its own id is asked for, so this yields
            // the tapped button.
            Button tempBtn = (Button) v.findViewById(v.getId());
            tvTitleCenter.setText(tempBtn.getText());

            switch(v.getId()) {
                case R.id.category_food :
                    ctg2Cd = "food";
                    break;
                case R.id.category_play :
                    ctg2Cd = "play";
                    break;
                case R.id.category_place :
                    ctg2Cd = "place";
                    break;
                case R.id.category_stuff :
                    ctg2Cd = "stuff";
                    break;
                case R.id.category_style :
                    ctg2Cd = "style";
                    break;
                case R.id.category_humor :
                    ctg2Cd = "humor";
                    break;
                case R.id.category_hobby :
                    ctg2Cd = "hobby";
                    break;
            }
            FeedAddFormActivity.this.setHint(ctg2Cd);
            customDialog.dismiss();
        }
    };

    /**
     * Starts the multi-pick screen, passing how many photos are already attached (one key each in
     * uploadFileTempOrderList) as the pick count.
     */
    View.OnClickListener btnPickOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentMulti = new Intent("some.ACTION_MULTIPLE_PICK");
            intentMulti.putExtra("PARAM_GALLERY_PICK_PHOTO_POSSIBLE", "Y");
            intentMulti.putExtra("PARAM_GALLERY_PICK_COUNT", uploadFileTempOrderList.size());
            startActivityForResult(intentMulti, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedAddFormActivity/onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_add_form);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View inputView = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(inputView);

        // The custom view's parent is the Toolbar; zero insets and MATCH_PARENT params let the
        // title layout span the whole bar.
        Toolbar toolbar = (Toolbar) inputView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(inputView, layout);

        // 진입 경로 처리
        Bundle bundle = getIntent().getExtras();
        // With extras but no "ctg2", both code and label stay null, so the title is blank and
        // valid asks for a category. With no extras at all the post is a selfie.
        if (bundle != null) {
            ctg2Cd = bundle.getString("ctg2");
            if (!Utils.isNull(ctg2Cd)) {
                ctg2Nm = getCtg2Nm(ctg2Cd);
            }
        } else {
            ctg2Cd = "selfie";
            ctg2Nm = getCtg2Nm(ctg2Cd);
        }

        LinearLayout ivTitleBack = (LinearLayout) inputView.findViewById(R.id.custom_title_back);
        ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);

        tvTitleCenter = (TextView) inputView.findViewById(R.id.tv_custom_title_center);
        tvTitleCenter.setText(ctg2Nm);
        // Only non-selfie posts get the down arrow under the title and the tap that opens the
        // category dialog.
        if (!"selfie".equals(ctg2Cd)) {
            Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_b);
            tvTitleCenter.setOnClickListener(categoryOnClickListener);
            tvTitleCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, arrow);
        }

        titleRightLayout = (LinearLayout) findViewById(R.id.custom_title_right_layout);
        tvTitleRight = (TextView) inputView.findViewById(R.id.tv_custom_title_right);
        tvTitleRight.setText(getResources().getString(R.string.btn_txt_post));
        // The title's right text is the post button; submit swaps it for a loading view in
        // titleRightLayout.
        tvTitleRight.setOnClickListener(btnSubmitOnClickListener);

        llFeedImagelistRoot = (LinearLayout) findViewById(R.id.feed_imagelist_root);
        feedImagelistScrollView = (HorizontalScrollView) findViewById(R.id.feed_imagelist_scrollview);
        llFeedImagelistContainer = (LinearLayout) findViewById(R.id.feed_imagelist_container);
        tvText = (EditText) findViewById(R.id.feed_edit_text);
        setHint(ctg2Cd);

        // Created before any photo can be attached, because attachPhotoView and the listeners use
        // them without null checks.
        uploadImgList = new ArrayList<String>();
        uploadFileTempOrderList = new ArrayList<String>();
        uploadFileTempOrderMap = new HashMap<String, String>();

        // 피드 카드 이미지 섹션 관련해서 찾아 놓을 뷰들
        flFeedImageSection = (FrameLayout) findViewById(R.id.feed_card_section_image);
        youtubeImageView = (NetworkImageView) findViewById(R.id.feed_card_img);    // 유투브 미리보기 이미지
        youtubePlayImageView = (ImageView) findViewById(R.id.feed_card_img_play);  // 플레이 이미지

        // 클릭 이벤트를 자동 발생시키기 위해 피킹 버튼 뷰 확보
        View pickedBtnView = AppController.coreViews.getFeedPickBtnView();
        FrameLayout flPickedBtn = (FrameLayout) pickedBtnView.findViewById(R.id.fl_picked_btn);
        flPickedBtn.setOnClickListener(btnPickOnClickListener);
        // The pick button starts as the only child of the strip; the strip logic relies on it
        // staying the last child while it is shown.
        llFeedImagelistContainer.addView(pickedBtnView);
        // A selfie needs a photo, so the picker opens right away.
        if ("selfie".equals(ctg2Cd)) {
            flPickedBtn.performClick();
        }
    }

    public String getCalledPath() {
        Log.d("SOME_LOG", "FeedAddFormActivity/getCalledPath");
        return calledPath;
    }

    public void setCalledPath(String text) {
        Log.d("SOME_LOG", "FeedAddFormActivity/setCalledPath");
        String rtnPath = "";
        int idx;

        // 복사 공유됨 (youtube) 혹은 사진
        // --------------------------------->
        idx = text.indexOf("http://youtu.be/");
        if (idx > -1) {
            idx += 16;
            youtubeId = text.substring(idx, idx + 11);
            rtnPath = "youtube";
        }
        // <---------------------------------

        // 복사 공유됨 (vimeo)
        // --------------------------------->
        idx = text.indexOf("http://vimeo.com/");
        if (idx > -1) {
            idx += 17;
            vimeoId = text.substring(idx, idx + 9);

            rtnPath = "vimeo";
        }
        // <---------------------------------

        calledPath = rtnPath;
    }

    /**
     * Puts the shared text in the editor and classifies any link in it. For YouTube the thumbnail
     * is sized to screen width by 40 percent of it, so a 1080 px wide screen gives 1080 by 432.
     */
    void handleSendText(Intent intent) {
        Log.d("SOME_LOG", "FeedAddFormActivity/handleSendText");
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Update UI to reflect text being shared
            Log.d("SOME_LOG", "handleSendText/sharedText : " + sharedText);

            tvText.setText(sharedText);
            setCalledPath(sharedText);

            // 카드 뷰 레이아웃 처리를 여기서 담당
            // screen width 구하기
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            FrameLayout.LayoutParams layout;

            // 이미지 카드 레이아웃 처리
            layout = new FrameLayout.LayoutParams(screenWidth * 1, (int)(screenWidth * 0.4));
            layout.setMargins(0, 0, 0, 0);

            if (calledPath.equals("youtube")) {                          // 유투브

                flFeedImageSection.setVisibility(View.VISIBLE);
                youtubeImageView.setImageUrl("https://img.youtube.com/vi/" + youtubeId + "/0.jpg", imageLoader);
                youtubeImageView.setLayoutParams(layout);
                flFeedImageSection.setVisibility(View.VISIBLE);
                // INVISIBLE hides the play icon yet keeps its room in the frame.
                youtubePlayImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    void handleSendImage(Intent intent) {
        Log.d("SOME_LOG", "FeedAddFormActivity/handleSendImage");
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Log.d("SOME_LOG", "handleSendImage/imageUri : " + imageUri.toString());
        }
    }

    void handleSendMultipleImages(Intent intent) {
        Log.d("SOME_LOG", "FeedAddFormActivity/handleSendMultipleImages");
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            Log.d("SOME_LOG", "handleSendMultipleImages/imageUris : " + imageUris.toString());
        }
    }

    @Override
    protected void onStart() {
        Log.d("SOME_LOG", "FeedAddFormActivity/onStart");
        super.onStart();

        // Paired with reportActivityStop in onStop so analytics sees when this screen is shown.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        Log.d("SOME_LOG", "FeedAddFormActivity/onStop");
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        Log.d("SOME_LOG", "FeedAddFormActivity/onResume");
        super.onResume();

        // The launch intent is read on resume. Its action is cleared once handled, so coming back
        // (from the photo picker, say) keeps what the user has typed since.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share with no MIME type is skipped; single shares handle plain text or images,
        // multiple shares only images.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
        // Clearing the action makes the share branches above miss on every later resume.
        intent.setAction(null);
    }

    /**
     * Checks in order and stops at the first failure with a toast: uploads still pending, a selfie
     * with no saved photo, no category, neither text nor saved photo, then more than seven photos.
     * Returns true only when all pass.
     */
    private boolean valid() {
        Log.d("SOME_LOG", "FeedAddFormActivity/valid");
        boolean rtn = false;

        if (isIng) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_uploading_image), Toast.LENGTH_LONG).show();
            return rtn;
        } else {
            if ("selfie".equals(ctg2Cd)) {
                if (uploadImgList.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_feed_image_required), Toast.LENGTH_LONG).show();
                    return rtn;
                }
            } else if (Utils.isNull(ctg2Cd)) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_feed_category_selected), Toast.LENGTH_LONG).show();
                return rtn;
            }

            // Text counts as missing when Utils.isNull says so for the editor's string; one saved
            // photo is enough without text.
            if (Utils.isNull(tvText.getText().toString()) && uploadImgList.size() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_feed_required), Toast.LENGTH_LONG).show();
                return rtn;
            }

            // Seven saved photos pass; an eighth is rejected.
            if (uploadImgList.size() > 7) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_feed_image_exceed), Toast.LENGTH_SHORT).show();
                return rtn;
            }
        }

        rtn = true;
        return rtn;
    }

    View.OnClickListener btnSubmitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!valid()) return;

            // Reorders only when every attached photo has a saved name, by walking the
            // attach-order keys through the map. If answers came back as [b, a] for keys [temp1,
            // temp2] mapped to a and b, the list becomes [a, b]. When the sizes differ, arrival
            // order is kept.
            if (uploadFileTempOrderList != null && uploadImgList.size() == uploadFileTempOrderList.size()) {
                uploadImgList.clear();
                for (String str : uploadFileTempOrderList) {
                    if (uploadFileTempOrderMap != null && !Utils.isNull(uploadFileTempOrderMap.get(str)))
                        uploadImgList.add(uploadFileTempOrderMap.get(str));
                }
            }

            // Ignores taps while a create request is in flight.
            if (!isSubmitted) {
                submit();
            }
        }
    };

    /**
     * Records one finished upload. A response that is not valid JSON adds no name yet still counts
     * as answered.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                uploadImgList.add(jsonObject.getString("saveUploadName"));
                uploadFileTempOrderMap.put(jsonObject.getString("filedataFileName"), jsonObject.getString("saveUploadName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Three uploads count 3, 2, 1, 0, leaving isIng true, true, false.
            isIng = --pendingUploadCount > 0;
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed upload adds no saved name but still counts as answered, so isIng can drop
            // back to false.
            isIng = --pendingUploadCount > 0;
        }
    };

    /**
     * Reads the stream line by line and joins the lines without separators, so "a\nb" comes back
     * as "ab"; the stream is closed before returning.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        Log.d("SOME_LOG", "FeedAddFormActivity/convertInputStreamToString");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    /**
     * Hides the post button behind a loading view, marks the post as sent, and posts member seq,
     * text, images, and category as JSON with the basic auth header. For a vimeo share "img" takes
     * vimeoThumb_img; otherwise it is the saved names joined with commas, such as "a,b".
     */
    public void submit() {
        Log.d("SOME_LOG", "FeedAddFormActivity/submit");
        final View mLoadingView = AppController.coreViews.getLoadingProgressView();
        tvTitleRight.setVisibility(View.GONE);
        titleRightLayout.addView(mLoadingView);
        isSubmitted = true;
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            jsonObject.put("cont", tvText.getText().toString());
            if (calledPath.equals("vimeo")) {
                jsonObject.put("img", vimeoThumb_img);
            } else {
                jsonObject.put("img", Utils.arrayListToString(uploadImgList, ","));
            }
            jsonObject.put("ctg2", ctg2Cd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.feedapp.example/feed/some/create", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "FeedAddFormActivity/submit/onResponse = " + response.toString());
                            RESTResult restResult = Utils.getResponse(response);

                            Intent intent = new Intent(FeedAddFormActivity.this, FeedViewActivity.class);
                            intent.putExtra("PARAM_FEED_SEQ", Integer.parseInt(restResult.getSuccess()));
                            // Opened for a result so its return can close this form too.
                            startActivityForResult(intent, RequestCode.REQ_CODE_FEED_VIEW);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FeedAddFormActivity.this, "retry", Toast.LENGTH_SHORT).show();
                titleRightLayout.removeView(mLoadingView);
                tvTitleRight.setVisibility(View.VISIBLE);
                isSubmitted = false;
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every create request carries the basic auth header built by coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "FeedAddFormActivity/onActivityResult");
        Log.d("SOME_LOG", "FeedAddFormActivity/onActivityResult/requestCode : " + requestCode);
        Log.d("SOME_LOG", "FeedAddFormActivity/onActivityResult/RequestCode.REQ_CODE_SELECT_GALLERY_NEW : " + 1009);

        if (data != null && data.getStringArrayExtra("all_path") != null) {
            Log.d("SOME_LOG", "FeedAddFormActivity/onActivityResult/data.getStringArrayExtra(\"all_path\"); : " + data.getStringArrayExtra("all_path"));
        }
        if (data != null && data.getStringExtra("single_path") != null) {
            Log.d("SOME_LOG", "FeedAddFormActivity/onActivityResult/data.getStringExtra(\"single_path\"); : " + data.getStringExtra("single_path"));
        }
        if (data != null && data.getStringExtra("all_path") != null) {
            Log.d("SOME_LOG", "FeedAddFormActivity/onActivityResult/data.getStringExtra(\"all_path\"); : " + data.getStringExtra("all_path"));
        }

        // A gallery result brings either a string array or a single string under "all_path"; both
        // become an array of paths. A result other than RESULT_OK changes nothing.
        switch (requestCode) {
            case RequestCode.REQ_CODE_SELECT_GALLERY_NEW:
                String[] all_path;
                if (resultCode == RESULT_OK) {
                    all_path = data.getStringArrayExtra("all_path");

                    if (all_path == null) {
                        all_path = new String[]{data.getStringExtra("all_path")};
                    }

                    ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

                    // The pick button is the last child; taking it out lets each new photo view
                    // append in order, and it is put back afterwards.
                    addView = llFeedImagelistContainer.getChildAt(llFeedImagelistContainer.getChildCount() - 1);
                    llFeedImagelistContainer.removeView(addView);

                    int sizeOfArr = all_path.length;
                    for (int i = 0; i < sizeOfArr; i++) {
                        String string = all_path[i];
                        CustomGallery item = new CustomGallery();
                        item.sdcardPath = string;

                        dataT.add(item);
                        attachPhotoView(string);
                    }

                    // The button comes back unless picked paths plus saved names reach exactly
                    // seven: 3 saved plus 4 picked keeps it out, 3 plus 3 puts it back.
                    if (all_path != null && (uploadImgList != null && all_path.length + uploadImgList.size() != 7)) {
                        llFeedImagelistContainer.addView(addView);
                    }
                }
                break;
            // Any return from the feed view closes the form with RESULT_OK.
            case RequestCode.REQ_CODE_FEED_VIEW:
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    /**
     * Per photo: gives a fresh view id, reads the EXIF orientation, decodes 960 and 256 sampled
     * bitmaps, saves the rotated 960 image to a cache file, and sends it as "filedata" with folder
     * "feed" in a multipart upload. The rotated 256 bitmap is the preview.
     */
    private void attachPhotoView(final String path) {
        Log.d("SOME_LOG", "FeedAddFormActivity/attachPhotoView");
        View feedImageAttackView = AppController.coreViews.getFeedImageAttackView();
        int ID = Utils.generateViewId();
        feedImageAttackView.setId(ID);

        int orientation = Utils.getExifOrientation(path);
        Bitmap realImage = Utils.getAutoSampleSizeFile(path, 960);
        Bitmap previewImage = Utils.getAutoSampleSizeFile(path, 256);

        final String cacheFileName = Utils.getCacheFileName(getApplicationContext());
        // This order key must match the "filedataFileName" the upload answers with, or the post
        // button cannot place that photo's saved name.
        uploadFileTempOrderList.add(cacheFileName.substring(cacheFileName.indexOf("temp"), cacheFileName.length()));

        Utils.saveBitmapToFileCache(getApplicationContext(), Utils.getRotatedBitmap(realImage, orientation), cacheFileName);

        File file = new File(cacheFileName);
        Map<String, String> params = new HashMap<String, String>();
        params.put("folder", "feed");
        Map<String, File> files = new HashMap<String, File>();
        files.put("filedata", file);

        MultipartRequest mr = new MultipartRequest("https://feedapp.example/file/upload.do", responseListener, errorListener, params, files);
        AppController.getInstance().getRequestQueue().add(mr);
        // Raised right after queueing; the listeners only run later on the main thread, so the
        // count is up before any answer lowers it.
        pendingUploadCount++;
        isIng = true;

        ImageView ivPreview = (ImageView) feedImageAttackView.findViewById(R.id.iv_picked_image);
        ImageButton btnClose = (ImageButton) feedImageAttackView.findViewById(R.id.btnClose);

        ivPreview.setImageBitmap(Utils.getRotatedBitmap(previewImage, orientation));
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Removes one photo and its entries at the same index in uploadImgList and
        // uploadFileTempOrderList, refusing while uploads are pending or when nothing is saved
        // yet.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isIng) {
                    Toast.makeText(FeedAddFormActivity.this, getString(R.string.error_uploading_image), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uploadImgList.size() == 0) return;
                else if (uploadImgList.size() == 7) {
                    for (int i = 0; i < llFeedImagelistContainer.getChildCount(); i++) {
                        View tmpView = llFeedImagelistContainer.getChildAt(i);
                        // The close button's parent is the attached view's root, whose id was set
                        // from Utils.generateViewId above.
                        if (((RelativeLayout) v.getParent()).getId() == tmpView.getId()) {
                            llFeedImagelistContainer.removeViewAt(i);
                            uploadImgList.remove(i);
                            uploadFileTempOrderList.remove(i);
                            count--;
                        }
                    }
                } else {
                    for (int i = 0; i < llFeedImagelistContainer.getChildCount() - 1; i++) {
                        View tmpView = llFeedImagelistContainer.getChildAt(i);
                        if (((RelativeLayout) v.getParent()).getId() == tmpView.getId()) {
                            llFeedImagelistContainer.removeViewAt(i);
                            uploadImgList.remove(i);
                            uploadFileTempOrderList.remove(i);
                            count--;
                        }
                    }
                }

                // Below seven the pick button is removed and re-added so it ends up last exactly
                // once; adding a view that already has a parent throws IllegalStateException.
                if (uploadImgList.size() != 7) {
                    llFeedImagelistContainer.removeView(addView);
                    llFeedImagelistContainer.addView(addView);
                }
                // With no photo views left, both lists are replaced by empty ones.
                if (count == 0) {
                    uploadImgList = new ArrayList<String>();
                    uploadFileTempOrderList = new ArrayList<String>();
                }

            }
        });

        count++;
        llFeedImagelistContainer.addView(feedImageAttackView);
        // Scrolls to the newest photo on the right and shows the strip, which may still be hidden
        // if no photo was attached before.
        feedImagelistScrollView.fullScroll(View.FOCUS_RIGHT);
        llFeedImagelistRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a category code to its label; a null, empty or unknown code gets the generic category
     * label.
     */
    private String getCtg2Nm(String ctg2Cd) {
        Log.d("SOME_LOG", "FeedAddFormActivity/getCtg2Nm");
        String rtnString = null;
        if (Utils.isNull(ctg2Cd)) {
            rtnString = getString(R.string.btn_category);
        } else {
            rtnString = ctg2Cd.equals("selfie") ? (getString(R.string.category_selfie))
                    : ctg2Cd.equals("food") ? getString(R.string.category_food)
                    : ctg2Cd.equals("play") ? getString(R.string.category_play)
                    : ctg2Cd.equals("place") ? getString(R.string.category_place)
                    : ctg2Cd.equals("stuff") ? getString(R.string.category_stuff)
                    : ctg2Cd.equals("style") ? getString(R.string.category_style)
                    : ctg2Cd.equals("humor") ? getString(R.string.category_humor)
                    : ctg2Cd.equals("hobby") ? getString(R.string.category_hobby)
                    : getString(R.string.btn_category);
        }
        return rtnString;
    }

    /**
     * Maps a category code to its input prompt; play, stuff, unknown and empty codes all get the
     * generic prompt.
     */
    private void setHint(String ctg2Cd) {
        Log.d("SOME_LOG", "FeedAddFormActivity/setHint");
        if (Utils.isNull(ctg2Cd)) {
            inputHint = getString(R.string.prompt_feed_input);
        } else {
            inputHint = ctg2Cd.equals("selfie") ? getString(R.string.prompt_feed_input_selfie)
                    : ctg2Cd.equals("food") ? getString(R.string.prompt_feed_input_food)
                    : ctg2Cd.equals("place") ? getString(R.string.prompt_feed_input_place)
                    : ctg2Cd.equals("style") ? getString(R.string.prompt_feed_input_style)
                    : ctg2Cd.equals("humor") ? getString(R.string.prompt_feed_input_humor)
                    : ctg2Cd.equals("hobby") ? getString(R.string.prompt_feed_input_hobby)
                    : getString(R.string.prompt_feed_input);
        }
        tvText.setHint(inputHint);
    }
}
