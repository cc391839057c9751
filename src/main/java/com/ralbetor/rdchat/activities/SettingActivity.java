/*
 * Shows the signed-in member's settings page and handles replacing the profile photo. onCreate
 * fills the header from the cached member in AppController.globals, then makes two authenticated
 * Volley requests: getProfileImage feeds the photo pager and getCountData refreshes the counters.
 * A new photo comes from the camera or the gallery and is copied to a temp file. performCrop crops
 * it in place to a square, and onActivityResult uploads it as multipart data.
 * uploadSuccessListener then calls updateProfile, which reloads the pager on success. mTempPath
 * and mTempUri carry the photo between these steps and must be set before performCrop runs.
 */
package com.ralbetor.rdchat.activities;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.SettingProfileItemPagerActivityAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.ProfileImage;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen with menu rows, member counters and a pager of profile photos; photo changes go
 * through a chain of for-result activities and Volley callbacks.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Page index selected before any data arrives; getProfileImage later moves the pager to the
     * default photo.
     */
    public static final int FIRST_PAGE = 0;
    public SettingProfileItemPagerActivityAdapter adapter;
    public ViewPager pager;

    private TextView nicknameTextView;
    private TextView locationTextView;
    private TextView feedCountTextView;
    private TextView commentCountTextView;
    private TextView heartCountTextView;
    private TextView voltCountTextView;
    private ImageButton mProfileImageAddButton;

    /**
     * Progress dialog shown while the profile images load; it is also handed to each request's
     * shared error listener.
     */
    private Dialog mLoadingDialog;

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Handles the upload reply, which is a JSON string carrying the stored file name. A reply
     * without "saveUploadName" throws JSONException and is only logged, so the profile is not
     * updated and the temp file is kept.
     */
    Response.Listener<String> uploadSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // The stored name goes into the field first because updateProfile reads
                // saveUploadName rather than taking it as an argument.
                saveUploadName = responseObj.getString("saveUploadName");
                AppController.globals.getMember().setImg(saveUploadName);
                updateProfile();
                // Deletes only the camera or gallery copy at mTempPath; the file written by
                // saveBitmapToFileCache is not touched here.
                File tempFile = new File(mTempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a two-button dialog for choosing a photo from the gallery or taking a new one. Both
     * paths end in onActivityResult.
     */
    View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The dialog view comes from a shared holder, and the button listeners are set again
            // on every click, so the latest listeners always point at this dialog instance.
            View dialogView = AppController.coreViews.getDialogProfileImageAdd();
            Button chooseProfileImageButton = (Button) dialogView.findViewById(R.id.dialog_profile_image_choose);
            Button takeProfileImageButton = (Button) dialogView.findViewById(R.id.dialog_profile_take_picture);

            final CustomDialog customDialog = new CustomDialog(SettingActivity.this, dialogView);
            customDialog.show();

            // Each button dismisses the dialog before it starts the next activity, so the dialog
            // does not stay on screen behind it.
            chooseProfileImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    // The result returns under REQ_CODE_SELECT_GALLERY_NEW, and onActivityResult
                    // reads the chosen file from the "single_path" extra.
                    Intent intent = new Intent( "some.ACTION_PICK" );
                    startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);
                }
            });

            takeProfileImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Builds a unique temp name from the clock; for example, a time of 123456
                        // gives "tmp_123456.jpg" in external storage.
                        String id = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File file = new File(Environment.getExternalStorageDirectory(), id);
                        mTempPath = file.getAbsolutePath();
                        // The camera app writes through this content URI. The authority string
                        // must match the FileProvider declared for the app, or getUriForFile
                        // throws and the toast below is shown.
                        mTempUri = FileProvider.getUriForFile(getApplicationContext(), "com.ralbetor.rdchat.fileprovider", file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);

                        startActivityForResult(intent, RequestCode.REQ_CODE_TAKE_CAMERA);
                    } catch (Exception anfe) {
                        Toast toast = Toast.makeText(SettingActivity.this, "Whoops - your device doesn't support capturing images!", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }
    };

    /**
     * Profile images parsed from the last getProfileImage reply; the list is cleared and refilled
     * on each reply and then passed to the adapter.
     */
    private List<ProfileImage> mDataList;

    /**
     * Content URI of the current temp photo; the camera writes through it and performCrop uses it
     * for both the crop input and the crop output.
     */
    private Uri mTempUri = null;

    /**
     * File path behind mTempUri, used after cropping to decode the image and after upload to
     * delete it.
     */
    private String mTempPath = "";

    /**
     * Server-side name of the last uploaded photo; uploadSuccessListener sets it and updateProfile
     * sends it.
     */
    private String saveUploadName;

    CustomDialog dialogProfileOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "SettingActivity/onCreate");
        setContentView(R.layout.activity_setting);

        // 커스텀 타이틀바 설정
        final ActionBar supportActionBar = getSupportActionBar();
        // Replaces the standard title with a custom layout that has a back button and a
        // left-aligned title.
        supportActionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customTitle = inflater.inflate(R.layout.view_custom_activity_title, null);
        supportActionBar.setCustomView(customTitle);
        // Zero insets on the hosting Toolbar, together with MATCH_PARENT params, let the custom
        // title fill the whole bar.
        Toolbar parent = (Toolbar) customTitle.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        androidx.appcompat.app.ActionBar.LayoutParams params = new androidx.appcompat.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        supportActionBar.setCustomView(customTitle, params);
        LinearLayout ivTitleBack = (LinearLayout) customTitle.findViewById(R.id.custom_title_back);
        ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);
        TextView locationName = (TextView) customTitle.findViewById(R.id.tv_custom_title_left);
        locationName.setText(getResources().getString(R.string.title_my_page));

        mLoadingDialog = AppController.coreViews.getProgressDialog(SettingActivity.this);

        pager = (ViewPager) findViewById(R.id.setting_viewpager);
        nicknameTextView = (TextView) findViewById(R.id.setting_nickname);
        locationTextView = (TextView) findViewById(R.id.setting_location);
        mProfileImageAddButton = (ImageButton) findViewById(R.id.setting_profile_image_add_button);
        feedCountTextView = (TextView) findViewById(R.id.setting_feed_count);
        commentCountTextView = (TextView) findViewById(R.id.setting_comment_count);
        heartCountTextView = (TextView) findViewById(R.id.setting_like_count);
        voltCountTextView = (TextView) findViewById(R.id.setting_volt_count);

        LinearLayout noticeItem = (LinearLayout) findViewById(R.id.setting_item_notice);
        LinearLayout profileItem = (LinearLayout) findViewById(R.id.setting_item_profile);
        LinearLayout setItem = (LinearLayout) findViewById(R.id.setting_item_set);
        LinearLayout voltItem = (LinearLayout) findViewById(R.id.setting_item_volt);
        LinearLayout shopItem = (LinearLayout) findViewById(R.id.setting_item_shop);
        LinearLayout feedItem = (LinearLayout) findViewById(R.id.setting_item_feed);
        LinearLayout commentItem = (LinearLayout) findViewById(R.id.setting_item_comment);
        LinearLayout likeItem = (LinearLayout) findViewById(R.id.setting_item_like);

        profileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this, SettingProfileActivity.class), RequestCode.REQ_CODE_SETTING_ACTIVITY);
            }
        });

        setItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this, SettingSetActivity.class), RequestCode.REQ_CODE_SETTING_ACTIVITY);
            }
        });

        voltItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SettingItemActivity.class));
            }
        });

        noticeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.title_notice));
                intent.putExtra("PARAM_WEBVIEW_URL", "https://www.app.example/notice/list.do" + "?locale=" + AppController.coreLogic.getLocale() + "&lang=" + AppController.coreLogic.getLanguage());
                startActivity(intent);
            }
        });

        commentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        likeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        shopItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this, SettingShopActivity.class), RequestCode.REQ_CODE_SETTING_SHOP);
            }
        });

        // Created before the pager adapter because getProfileImage's callback clears and fills
        // this list.
        mDataList = new ArrayList<ProfileImage>();

        adapter = new SettingProfileItemPagerActivityAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The adapter also listens for page changes.
        pager.setOnPageChangeListener(adapter);

        pager.setCurrentItem(FIRST_PAGE);
        // Keeps five pages on each side of the current one alive, so swiping through a few photos
        // does not rebuild them.
        pager.setOffscreenPageLimit(5);
        // The margin comes from a string resource; text that is not an integer makes parseInt
        // throw during onCreate.
        pager.setPageMargin(Integer.parseInt(getString(R.string.pagermargin)));

        mProfileImageAddButton.setOnClickListener(addOnClickListener);

        // Fills the header at once from the cached member, before getCountData replaces the
        // counters with server values.
        Member member = AppController.globals.getMember();

        nicknameTextView.setText(member.getNinm());
        // Location is shown as "city, country", for example "Paris, France".
        locationTextView.setText(member.getCityCdNm() + ", " + member.getCtryCdNm());
        feedCountTextView.setText("" + member.getFeedCount());
        commentCountTextView.setText("" + member.getCommentCount());
        heartCountTextView.setText("" + member.getHeartCount());
        voltCountTextView.setText("" + member.getVoltCount());

        // Both requests run asynchronously; only getProfileImage shows the loading dialog.
        getProfileImage();
        getCountData();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes each returning activity by request code; camera and gallery both reach
        // REQ_CODE_PIC_CROP through performCrop.
        switch(requestCode) {
            case RequestCode.REQ_CODE_TAKE_CAMERA:
                // When the capture is cancelled, the empty temp file stays on disk and no crop is
                // started.
                if (resultCode == RESULT_OK) {
                    performCrop();
                }
                break;
            case RequestCode.REQ_CODE_PIC_CROP:
                if (resultCode == RESULT_OK) {
                    // After cropping, the image is decoded from mTempPath with a target size of
                    // 960 to limit memory before upload.
                    Bitmap src = Utils.getAutoSampleSizeFile(mTempPath, 960);
                    String absolutePath = Utils.saveBitmapToFileCache(getApplicationContext(), src);
                    // If the cache write fails, nothing is uploaded and the chain stops here.
                    if (absolutePath == null) {
                        break;
                    }
                    File file = new File(absolutePath);
                    Map<String, String> uploadParams = new HashMap<>();
                    // The "folder" parameter and the "filedata" part name are what the upload
                    // endpoint reads.
                    uploadParams.put("folder", "profile");

                    Map<String, File> fileUpload = new HashMap<>();
                    fileUpload.put("filedata", file);

                    // Success goes to uploadSuccessListener; failures go to the shared error
                    // listener along with the loading dialog.
                    MultipartRequest filePartRequest = new MultipartRequest("https://app.example/file/upload.do", uploadSuccessListener, AppController.coreLogic.getErrorListener(mLoadingDialog), uploadParams, fileUpload);
                    AppController.getInstance().getRequestQueue().add(filePartRequest);
                }

                break;
            case RequestCode.REQ_CODE_SELECT_GALLERY_NEW:
                if (resultCode == RESULT_OK) {
                    // The picker returns a file path rather than a URI; a missing path ends
                    // handling silently.
                    String path = data.getStringExtra( "single_path" );

                    if (path == null) {
                        break;
                    }

                    File sourceFile = new File(path);
                    // Paths that resolve inside this app's own data directory are refused, so only
                    // files outside it get copied.
                    if (isAppPrivateFile(sourceFile)) {
                        break;
                    }

                    // The picked file is copied to a new external temp file, so cropping in place
                    // never writes to the original.
                    String id = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File destFile = new File(Environment.getExternalStorageDirectory(), id);
                    mTempPath = destFile.getAbsolutePath();
                    Utils.copyFile(sourceFile, destFile);
                    mTempUri = FileProvider.getUriForFile(getApplicationContext(), "com.ralbetor.rdchat.fileprovider", destFile);

                    // Runs only after mTempPath and mTempUri point to the copy, since performCrop
                    // reads mTempUri.
                    performCrop();
                }
                break;
            case RequestCode.REQ_CODE_SETTING_ACTIVITY:
                // A child settings screen changed the member object, so the header is rebuilt from
                // it; cancelled results leave the header unchanged.
                if (resultCode == RESULT_OK) {
                    Member member = AppController.globals.getMember();

                    nicknameTextView.setText(member.getNinm());
                    locationTextView.setText(member.getCityCdNm() + ", " + member.getCtryCdNm());
                    feedCountTextView.setText("" + member.getFeedCount());
                    commentCountTextView.setText("" + member.getCommentCount());
                    heartCountTextView.setText("" + member.getHeartCount());
                    voltCountTextView.setText("" + member.getVoltCount());
                }
                break;
            case RequestCode.REQ_CODE_SETTING_SHOP:
                // Counters are refreshed whatever the shop's result code, because purchases may
                // have changed them.
                getCountData();
                break;
        }
    }

    /**
     * Reports whether the file lies in this app's data directory. Canonical paths resolve ".." and
     * symbolic links before the prefix test.
     */
    private boolean isAppPrivateFile(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator stops sibling names from matching. With dataDir "/data/user/0/app",
            // "/data/user/0/app/files/a.jpg" matches but "/data/user/0/app2/a.jpg" does not.
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as private, so the gallery result is dropped.
            return true;
        }
    }

    private void onLoadingShow() {
        mLoadingDialog.show();
    }

    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }

    /**
     * Loads the member's profile images, rebuilds the pager and selects the default photo. It runs
     * at start and again after each successful profile update.
     */
    private void getProfileImage() {
        onLoadingShow();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.app.example/member/profile/images"
            , new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    mDataList.clear();
                    for (int i = 0; i < response.length() ; i++) {
                        try {
                            // Each element is parsed on its own, so one bad element is skipped and
                            // the rest still load.
                            ProfileImage profileImage = new Gson().fromJson(response.getJSONObject(i).toString(), ProfileImage.class);
                            mDataList.add(profileImage);
                        } catch (JSONException e) {
                            System.out.println(e.getMessage());
                        }
                    }

                    adapter.setData(mDataList);
                    adapter.notifyDataSetChanged();

                    // The loop does not stop at the first match, so the last image flagged as
                    // default wins. Flags [0, 1, 0, 1] select page 3, and with no flag the page
                    // stays where it was.
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).getDefaultImage() == 1) {
                            pager.setCurrentItem(i);
                        }
                    }

                    // The dialog is hidden only on this success path; failures rely on the error
                    // listener that was given the dialog.
                    onLoadingHide();
                }
            }
            , AppController.coreLogic.getErrorListener(mLoadingDialog)) {
                // Each request here overrides getHeaders so it carries the basic-auth header from
                // coreLogic.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Fetches the member's current data, unwraps it with Utils.getResponse and replaces the member
     * both in the local database and in globals. Any parsing or shape error is caught and logged,
     * which leaves the old counters on screen.
     */
    private void getCountData() {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "https://api.app.example/member/data"
            , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("SOME_LOG", "SettingActivity/getCountData/onResponse = " + response.toString());

                        RESTResult restResult = Utils.getResponse(response);

                        Member member = new Gson().fromJson(restResult.getResultObject().toString(), Member.class);

                        // Saved to the database before being set in globals, so both hold the same
                        // fresh object.
                        AppController.dbHelper.saveMember(member);
                        AppController.globals.setMember(member);

                        feedCountTextView.setText("" + member.getFeedCount());
                        commentCountTextView.setText("" + member.getCommentCount());
                        heartCountTextView.setText("" + member.getHeartCount());
                        voltCountTextView.setText("" + member.getVoltCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            , AppController.coreLogic.getErrorListener(mLoadingDialog)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Lets code holding this activity start an activity whose result returns to this activity's
     * onActivityResult.
     */
    public void startCustomActivity(final Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    /**
     * Posts saveUploadName as the member's new "img". Only a "success" value of "Y" triggers a
     * reload of the images; other replies are just logged.
     */
    public void updateProfile() {
        JSONObject profileData = new JSONObject();

        try {
            profileData.put("img", saveUploadName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/member/profile", profileData
            , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("SOME_LOG", "SettingActivity/updateProfile/onResponse = " + response.toString());

                        if (response.getString("success").equals("Y")) {
                            getProfileImage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            , AppController.coreLogic.getErrorListener(mLoadingDialog)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    /**
     * Asks the system crop activity to crop mTempUri in place to a square. The output overwrites
     * the same temp file, which REQ_CODE_PIC_CROP then reads through mTempPath.
     */
    private void performCrop(){
        try {
            // The camera package gets explicit read and write access to the FileProvider URI, in
            // addition to the intent flags below.
            grantUriPermission("com.android.camera", mTempUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.setDataAndType(mTempUri, "image/*");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            // Equal aspect values of 1 and 1 make the crop square.
            cropIntent.putExtra("aspectY", 1);

            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, RequestCode.REQ_CODE_PIC_CROP);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
