/*
 * Drives the signed-in member's settings screen: nickname, location, four activity counters, a
 * pager of profile images, and rows that open other screens. onActivityCreated first fills the
 * views from the member cached in AppController.globals, then fires several authenticated Volley
 * requests whose callbacks refresh the counters, the image pager, the People object, alarm
 * preferences and a review flag. Adding a profile image is a chain routed through
 * onActivityResult: camera capture or gallery pick, then a crop, then a multipart upload, then
 * updateProfile, which reloads the image list on success. mTempUri and mTempPath carry the image's
 * location from one step to the next, so each step relies on the step before having set them.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.SettingItemActivity;
import com.ralbetor.rdchat.activities.SettingProfileActivity;
import com.ralbetor.rdchat.activities.SettingSetActivity;
import com.ralbetor.rdchat.activities.WallPagerActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.adapters.SettingProfileItemPagerAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Alarm;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.People;
import com.ralbetor.rdchat.models.ProfileImage;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 환경설정
 */
public class SettingFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the fragment's arguments; nothing
     * in this class reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Pager index selected before the image list arrives; getProfileImage may move the pager to
     * another page once it has data.
     */
    public static final int FIRST_PAGE = 0;
    
    /**
     * Host activity captured in onActivityCreated and used as the context for intents, dialogs and
     * toasts, so the click handlers depend on that method having run.
     */
    private Activity mActivity;
    
    /**
     * Single progress dialog that getProfileImage shows and hides; it is also handed to the shared
     * error-listener factory for most requests here.
     */
    private Dialog mLoadingDialog;
    
    public ViewPager pager;
    /**
     * Receives mDataList as its data and is also registered as the pager's page-change listener.
     */
    public SettingProfileItemPagerAdapter adapter;
    
    private TextView nicknameTextView;
    private TextView locationTextView;
    /**
     * Profile images parsed from the latest image-list response; each response clears and refills
     * it before it is passed to the adapter.
     */
    private List<ProfileImage> mDataList;
    
    private TextView feedCountTextView;
    private TextView commentCountTextView;
    private TextView heartCountTextView;
    private TextView voltCountTextView;
    private ImageButton mProfileImageAddButton;
    
    /**
     * Uri that the camera or crop app writes the image to; set by the camera button or the gallery
     * branch, then read by performCrop.
     */
    private Uri mTempUri = null;
    /**
     * File path of the same image, read when the crop returns and deleted after a successful
     * upload; it stays "" until one of the image steps sets it.
     */
    private String mTempPath = "";
    /**
     * Server-side name returned by the upload, stored on the cached member and then sent by
     * updateProfile.
     */
    private String saveUploadName;
    CustomDialog dialogProfileOption;
    
    /**
     * Filled asynchronously by getPeopleData; it stays null until that response arrives, so a feed
     * click before then passes a null extra.
     */
    private People mPeople;
    
    /**
     * Stores the section number in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static SettingFragment newInstance(int sectionNumber) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "SettingFragment/onCreateView");
        
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All view lookups go through getView() here because the view built in onCreateView exists
        // by this point.
        super.onActivityCreated(savedInstanceState);
        
        mActivity = getActivity();
        // Created once per activity creation and reused by every loading call below.
        mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);
        
        pager = (ViewPager) getView().findViewById(R.id.setting_viewpager);
        nicknameTextView = (TextView) getView().findViewById(R.id.setting_nickname);
        locationTextView = (TextView) getView().findViewById(R.id.setting_location);
        mProfileImageAddButton = (ImageButton) getView().findViewById(R.id.setting_profile_image_add_button);
        
        
        feedCountTextView = (TextView) getView().findViewById(R.id.setting_feed_count);
        commentCountTextView = (TextView) getView().findViewById(R.id.setting_comment_count);
        heartCountTextView = (TextView) getView().findViewById(R.id.setting_like_count);
        voltCountTextView = (TextView) getView().findViewById(R.id.setting_volt_count);
        
        // Wires the row click handlers before any data arrives; the feed row reads mPeople only
        // when clicked, not now.
        setItemAction(getView());
        
        // The list must exist before the image-list callback runs, because that callback clears
        // it.
        mDataList = new ArrayList<>();
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        adapter = new SettingProfileItemPagerAdapter(this, getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);
        pager.setCurrentItem(FIRST_PAGE);
        // Keeps up to five pages on each side of the current one alive, so small image lists are
        // never rebuilt while swiping.
        pager.setOffscreenPageLimit(5);
        // The margin comes from a string resource and is parsed as an int; a non-numeric value
        // would throw NumberFormatException here.
        pager.setPageMargin(Integer.parseInt(getString(R.string.pagermargin)));
        
        mProfileImageAddButton.setOnClickListener(addOnClickListener);
        
        // Fills the screen from the cached member so it is not blank while the requests below run.
        Member member = AppController.globals.getMember();
        nicknameTextView.setText(member.getNinm());
        // Joins city and country as "city, country", for example "Busan, Korea"; a null name is
        // printed as "null".
        locationTextView.setText(member.getCityCdNm() + ", " + member.getCtryCdNm());
        
        // Appending "" turns each count into a String, so setText shows it as text instead of
        // taking a number as a resource id.
        feedCountTextView.setText(member.getFeedCount() + "");
        commentCountTextView.setText(member.getCommentCount() + "");
        heartCountTextView.setText(member.getHeartCount() + "");
        voltCountTextView.setText(member.getVoltCount() + "");
        
        // Each call below queues an independent request, so their responses can arrive in any
        // order; only getProfileImage shows the loading dialog.
        getProfileImage();
        getCountData();
        getPeopleData();
        
        getAlarmData();
        
        getReviewWhether();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Routes each finished activity by its request code; three of the branches are successive
     * steps of the profile-image chain.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        
        switch (reqCode) {
            case RequestCode.REQ_CODE_TAKE_CAMERA: { // 카메라에서 촬영된 이미지 파일 크랍 호출
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote its picture to mTempUri, given as EXTRA_OUTPUT, so the crop
                    // opens that same Uri.
                    performCrop();
                }
                break;
            }
            case RequestCode.REQ_CODE_SELECT_GALLERY_NEW: { // 이미지 선택하기.
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen file's path in the "single_path" extra; data
                    // must be non-null whenever the result is OK.
                    String filePath = data.getStringExtra("single_path");
                    File sourceFile = new File(filePath);
                    
                    // The Uri set here is replaced by the FileProvider Uri further down before
                    // performCrop reads it.
                    mTempUri = Utils.createSaveCropFile();
                    // Builds a unique file name from the current time in milliseconds, for example
                    // "tmp_12345.jpg".
                    String timeStamp = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File tempFile = new File(Environment.getExternalStorageDirectory(), timeStamp);
                    mTempPath = tempFile.getAbsolutePath();
                    // The crop then edits this copy, leaving the picked original file untouched.
                    Utils.copyFile(sourceFile, tempFile);
                    
                    // A content Uri under this authority lets the crop app receive the read and
                    // write grants that performCrop adds.
                    mTempUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                            "com.ralbetor.rdchat.fileprovider", tempFile);
                    
                    performCrop();
                }
                break;
            }
            case RequestCode.REQ_CODE_PIC_CROP: { // Crop 한 이미지.
                if (resultCode == Activity.RESULT_OK) {
                    // The crop wrote its output over mTempPath through EXTRA_OUTPUT, so the
                    // cropped image is read back from there, with 960 passed as the size argument.
                    Bitmap bitmap = Utils.getAutoSampleSizeFile(mTempPath, 960);
                    String imagePath = Utils.saveBitmapToFileCache(getActivity(), bitmap);
                    // If saving the bitmap to the cache fails, nothing is uploaded and the chain
                    // ends here without a message.
                    if (imagePath == null) {
                        break;
                    }
                    File file = new File(imagePath);
                    
                    // The multipart body holds a text field folder=profile and the file under the
                    // part name "filedata"; success continues in uploadSuccessListener.
                    Map<String, String> params = new HashMap<>();
                    params.put("folder", "profile");
                    Map<String, File> fileParams = new HashMap<>();
                    final String TAG_PARAM_NAME = "filedata";
                    fileParams.put(TAG_PARAM_NAME, file);
                    MultipartRequest multipartRequest = new MultipartRequest("https://chatservice.example/file/upload.do",
                            uploadSuccessListener,
                            AppController.coreLogic.getErrorListener(mLoadingDialog),
                            params,
                            fileParams);
                    
                    // Added straight to the shared RequestQueue rather than through
                    // addToRequestQueue as the other requests are.
                    AppController.getInstance().getRequestQueue().add(multipartRequest);
                }
                break;
            }
            // Both the profile row and the set row start their screens with this code, so either
            // one finishing OK repaints the same fields onActivityCreated filled, from the member
            // in AppController.globals.
            case RequestCode.REQ_CODE_SETTING_ACTIVITY: { // 프로파일 수정 완료
                if (resultCode == Activity.RESULT_OK) {
                    Member member = AppController.globals.getMember();
                    nicknameTextView.setText(member.getNinm());
                    locationTextView.setText(member.getCityCdNm() + ", " + member.getCtryCdNm());
                    
                    feedCountTextView.setText(member.getFeedCount() + "");
                    commentCountTextView.setText(member.getCommentCount() + "");
                    heartCountTextView.setText(member.getHeartCount() + "");
                    voltCountTextView.setText(member.getVoltCount() + "");
                }
                break;
            }
            case RequestCode.REQ_CODE_SETTING_SHOP: {
                // Refetches the counts whatever result code comes back.
                getCountData();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Thin wrappers kept so every show and hide goes through the one shared dialog.
     */
    private void onLoadingShow() {
        mLoadingDialog.show();
    }
    
    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }
    
    /**
     * Looks up each row inside the given root view and attaches its click handler; the profile and
     * set rows share one request code so their results are handled alike.
     */
    private void setItemAction(View view) {
        LinearLayout noticeLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_notice);
        LinearLayout profileLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_profile);
        LinearLayout setLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_set);
        LinearLayout voltLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_volt);
        LinearLayout feedLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_feed);
        LinearLayout commentLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_comment);
        LinearLayout likeLinearLayout = (LinearLayout) view.findViewById(R.id.setting_item_like);
        
        profileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingProfileActivity.class);
                // Started for a result so the REQ_CODE_SETTING_ACTIVITY branch can repaint once
                // the profile screen closes.
                startActivityForResult(intent, RequestCode.REQ_CODE_SETTING_ACTIVITY);
            }
        });
        
        setLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingSetActivity.class);
                startActivityForResult(intent, RequestCode.REQ_CODE_SETTING_ACTIVITY);
            }
        });
        
        voltLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingItemActivity.class);
                // Started without a request code, so nothing in onActivityResult reacts when this
                // screen closes.
                startActivity(intent);
            }
        });
        
        noticeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.title_notice));
                // The notice URL carries the current locale and language from coreLogic as query
                // parameters.
                intent.putExtra("PARAM_WEBVIEW_URL",
                        "https://www.chatservice.example/notice/list.do" + "?locale=" + AppController.coreLogic.getLocale() + "&lang="
                                + AppController.coreLogic.getLanguage());
                startActivity(intent);
            }
        });
        
        /**
         * 피드 클릭
         */
        feedLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WallPagerActivity.class);
                // Passes the member sequence and whatever mPeople holds at click time.
                intent.putExtra("PARAM_MEMBER_SEQ", AppController.coreLogic.getMemberSeq());
                intent.putExtra("PARAM_PEOPLE", mPeople);
                startActivity(intent);
            }
        });
        
        /**
         * 덧글
         */
        commentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
            }
        });
        
        /**
         * 좋아요
         */
        likeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
            }
        });
    }
    
    /**
     * 회원이 등록한 프로필 이미지 목록
     */
    private void getProfileImage() {
        // Shows the loading dialog; it is hidden only at the end of the success callback, and a
        // failure goes to the error listener built with the same dialog.
        onLoadingShow();
        JsonArrayRequest request = new JsonArrayRequest("https://api.chatservice.example/member/profile/images",
                new Response.Listener<JSONArray>() {
                    
                    @Override
                    public void onResponse(JSONArray response) {
                        
                        // 기존 데이터 삭제.
                        mDataList.clear();
                        // Parses each array element separately with Gson, so a bad element is
                        // logged and skipped while the rest are kept.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                mDataList.add(new Gson()
                                        .fromJson(response.getJSONObject(i).toString(), ProfileImage.class));
                            } catch (JSONException e) {
                                System.out.println(e.getMessage());
                            }
                        }
                        
                        // 데이터가 갱신되었음을 어댑터에게 알려 화면 갱신.
                        adapter.setData(mDataList);
                        // Needed after setData so the pager rebuilds its pages for the new list.
                        adapter.notifyDataSetChanged();
                        
                        // The loop does not stop at the first match, so with default flags [0, 1,
                        // 0, 1] the pager ends on index 3; with no flagged image it keeps its
                        // current page.
                        for (int i = 0; i < mDataList.size(); i++) {
                            ProfileImage data = (ProfileImage) mDataList.get(i);
                            if (data.getDefaultImage() == 1) {
                                pager.setCurrentItem(i);
                            }
                        }
                        onLoadingHide();
                    }
                },
                
                AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class sends the same basic-auth header from coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
    
    /**
     * feedCount, commentCount, heartCount, voltCount
     */
    private void getCountData() {
        // Fetches the member's data, unwraps it with Utils.getResponse, and parses the result
        // object into a Member; any exception, such as a null result object, is printed and leaves
        // the old counts on screen.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.chatservice.example/member/data",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            Log.d("SOME_LOG", "SettingFragment/getCountData/onResponse = " + object.toString());
                            
                            RESTResult response = Utils.getResponse(object);
                            
                            Member member = new Gson().fromJson(response.getResultObject().toString(), Member.class);
                            // Saved both to the database and to AppController.globals, so later
                            // reads of the cached member, as in the settings-result branch, see
                            // these counts.
                            AppController.dbHelper.saveMember(member);
                            AppController.globals.setMember(member);
                            
                            feedCountTextView.setText(member.getFeedCount() + "");
                            commentCountTextView.setText(member.getCommentCount() + "");
                            heartCountTextView.setText(member.getHeartCount() + "");
                            voltCountTextView.setText(member.getVoltCount() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }
    
    /**
     * 결과를 받는 Activity 실행
     */
    public void startCustomActivity(Intent intent, int requestCode) {
        // Lets code holding this fragment start an activity whose result is delivered to this
        // fragment's onActivityResult instead of the activity's.
        startActivityForResult(intent, requestCode);
    }
    
    /* 프로파일 이미지 등록 버튼 클릭 */
    View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the add-image dialog from the shared view; each button dismisses the dialog
            // before starting its activity.
            View editContentBody = AppController.coreViews.getDialogProfileImageAdd();
            Button albumButton = (Button) editContentBody.findViewById(R.id.dialog_profile_image_choose);
            Button cameraButton = (Button) editContentBody.findViewById(R.id.dialog_profile_take_picture);
            
            final CustomDialog customDialog = new CustomDialog(mActivity, editContentBody);
            customDialog.show();
            
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    
                    // Started with the gallery request code; the result must carry the chosen path
                    // in "single_path" for the gallery branch to work.
                    Intent intent = new Intent("some.ACTION_PICK");
                    startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);
                }
            });
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    
                    try {
                        //use standard intent to capture an image
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        
                        //we will handle the returned data in onActivityResult
                        mTempUri = Utils.createSaveCropFile();
                        // The path is taken from the same Uri, so the crop step later loads the
                        // file the camera wrote.
                        mTempPath = mTempUri.getPath();
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
                        // Any exception while preparing or starting the capture is caught and
                        // shown as the toast below.
                        startActivityForResult(captureIntent, RequestCode.REQ_CODE_TAKE_CAMERA);
                    } catch (Exception e) {
                        Toast.makeText(mActivity, "Whoops - your device doesn't support capturing images!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
    
    /* 이미지 업로드 요청(Success) */
    Response.Listener<String> uploadSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing key throws JSONException, which is caught; then no profile update is
                // sent and the temp file is kept.
                saveUploadName = jsonObject.getString("saveUploadName");
                
                Member member = AppController.globals.getMember();
                // Changes the cached Member object in place, so other readers of
                // AppController.globals see the new image name at once.
                member.setImg(saveUploadName);
                
                // updateProfile only queues its request, so the temp file below is deleted before
                // the server answers that request.
                updateProfile();
                
                // Deletes the temp file at mTempPath now that the server holds the image.
                File tmp = new File(mTempPath);
                if (tmp.exists()) {
                    tmp.delete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    
    /* Error Listener */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        
        }
    };
    
    /**
     * 프로파일업데이트
     */
    public void updateProfile() {
        // Sends {"img": saveUploadName}; a failure to build the body is only printed, and the
        // request is still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("img", saveUploadName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.chatservice.example/member/profile",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            Log.d("SOME_LOG", "SettingFragment/updateProfile/onResponse = " + object.toString());
                            
                            // Only a success value of exactly "Y" reloads the image list; any
                            // other value, or a missing key caught below, leaves the pager as it
                            // is.
                            if (object.getString("success").equals("Y")) {
                                getProfileImage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }
    
    /**
     * Crop 처리
     */
    private void performCrop() {
        // Opens the crop activity on mTempUri and asks it to write its result back to the same
        // Uri, so the crop branch can read it from mTempPath.
        try {
            // Grants the named package access to mTempUri directly, on top of the flags added to
            // the intent below.
            getActivity().grantUriPermission("com.android.camera", mTempUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            
            // call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("noFaceDetection", true);
            
            // indicate image type and Uri
            cropIntent.setDataAndType(mTempUri, "image/*");
            // Output and input are the same Uri, so the crop overwrites the source image rather
            // than making a new file.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
            
            // grant the crop app read and write access to the Uri
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            
            
            // With aspectX and aspectY both 1, the crop box is held to a square.
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            
            
            // An ActivityNotFoundException from here is caught below, and the chain stops with a
            // toast.
            startActivityForResult(cropIntent, RequestCode.REQ_CODE_PIC_CROP);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(mActivity, "Whoops - your device doesn't support the crop action!",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * 회원의 People 정보
     */
    private void getPeopleData() {
        // The pattern {0,number,#} prints the sequence with no grouping separators, so 12345
        // becomes people/12345 rather than people/12,345.
        String apiURL = MessageFormat.format("https://api.chatservice.example/people/{0,number,#}",
                Integer.valueOf(AppController.coreLogic.getMemberSeq()));
        JSONObject params = new JSONObject();
        // A GET with an empty JSON object as body; the handler below parses the whole response
        // straight into People, without going through Utils.getResponse.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiURL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        mPeople = new Gson().fromJson(object.toString(), People.class);
                    }
                },
                AppController.coreLogic.getErrorListener()) {
        
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
    
    /** 알람세팅값 가져오기*/
    private void getAlarmData() {
        // With a null body, Volley's JsonObjectRequest sends this as a GET.
        JsonObjectRequest request = new JsonObjectRequest("https://api.chatservice.example/member/alarm", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        RESTResult response = Utils.getResponse(object);
                        
                        // The result object is parsed only when present; an empty result leaves
                        // every stored preference as it was.
                        if(response.getResultObject() != null) {
                            Alarm alarm = new Gson().fromJson(response.getResultObject().toString(), Alarm.class);
                            
                            if (alarm != null) {
                                // Each field is checked on its own and only a "Y" writes its
                                // preference, so a field that is "N" or absent leaves whatever
                                // that key already held.
                                if ("Y".equals(alarm.getAlarm())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM", "Y");
                                }
                                if ("Y".equals(alarm.getSound())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_SOUND", "Y");
                                }
                                if ("Y".equals(alarm.getVibration())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VIBRATE", "Y");
                                }
                                if ("Y".equals(alarm.getAlarmPost())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_POSTS", "Y");
                                }
                                if ("Y".equals(alarm.getAlarmComment())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENTS", "Y");
                                }
                                if ("Y".equals(alarm.getAlarmNudge())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_NUDGES", "Y");
                                }
                                if ("Y".equals(alarm.getAlarmPush())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_PUSH", "Y");
                                }
                                if ("Y".equals(alarm.getAlarmLike())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKES", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmMegaphone())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_MEGAPHONE", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmCommentComment())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_COMMENT", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmCommentLike())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_COMMENT_LIKE", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmLikeComment())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_COMMENT", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmLikeLike())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_LIKE_LIKE", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmVotes())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTES", "Y");
                                }
                                
                                if ("Y".equals(alarm.getAlarmVoteVote())) {
                                    AppController.coreLogic.setPref("PREF_KEY_ALARM_VOTE_VOTE", "Y");
                                }
                            }
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
    
    
    /** 앱 Review 가능 여부 */
    private void getReviewWhether() {
        // Asks the server whether the app review may be shown.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.chatservice.example/member/review",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        RESTResult response = Utils.getResponse(object);
                        
                        if(response.getSuccess() != null) {
                            // The match ignores case, so "y" also sets the preference; any other
                            // success value leaves the stored preference unchanged.
                            if("Y".equalsIgnoreCase(response.getSuccess())) {
                                AppController.coreLogic.setPref("PREF_VALUE_REVIEW_APP_VIEW", "Y");
                            }
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
    
}
