/*
 * Drives the sign-up profile screen, where the user supplies a photo, nickname, gender, age,
 * location and self-introduction, all written into the shared member held in
 * AppController.globals. A photo is chosen from a gallery picker or the camera and saved to a temp
 * file. It is then cropped square in place, downsampled, shown, and uploaded as multipart; the
 * upload's returned name becomes the member image. On Next, the inputs are validated in a fixed
 * order. Then a Firebase Auth user and a chat contacts record are created in sequence, and only
 * then is the profile posted to the server, which on success opens the voice form screen. The
 * fields mTempUri and mTempPath carry the photo file between the picker, crop and upload steps, so
 * each capture must set both before the crop runs.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.chat21.android.core.ChatManager;
import org.chat21.android.utils.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
  ImageLoader imageLoader = AppController.getInstance().getImageLoader();
  private FirebaseAuth mAuth;

  private TextView mNicknameTitleTextView;
  private TextView mSelfIntroduceTitleTextView;
  private CircularImageView profileImage;
  private ImageButton profileImageAddButton;
  private RelativeLayout mPhotoWrapLayout;
  private RadioGroup rgGender;
  private RadioButton rdGenderMan;
  private RadioButton rdGenderWoman;
  private Button btnNext;

  private EditText etNinm = null;
  private EditText selfIntroduceText = null;
  private TextView tvAge;
  private TextView tvCountry;

  private RelativeLayout rlSectionAge;
  private RelativeLayout rlSectionCountry;

  private RelativeLayout mNicknameErrorLayout;
  private RelativeLayout mBirthyearErrorLayout;
  private RelativeLayout mLocationErrorLayout;
  private RelativeLayout mIntroduceErrorLayout;
  private TextView mNicknameErrorTextView;
  private TextView mBirthyearErrorTextView;
  private TextView mLocationErrorTextView;
  private TextView mIntroduceErrorTextView;

  private CustomDialog mCustomDialog;
  private Dialog mLoadingDialog;
  private View mLoadingView;

  /**
   * Gate checked first in isValidInputData; it becomes true only when an existing member image
   * loads in getImageListener or when an upload response is parsed in uploadSuccessListener, not
   * when a photo is merely displayed.
   */
  boolean isPhotoSelected = false;

  /**
   * Both name the same temp photo file: the gallery and camera branches set them together, the
   * crop writes back into mTempUri, and the crop result and upload cleanup read mTempPath.
   */
  private Uri mTempUri = null;
  private String mTempPath = "";
  /**
   * Server-side file name from the last successful photo upload; the same value is also stored on
   * the member as its image.
   */
  private String saveUploadName;
  /**
   * Member image captured when the profile is posted, so movepage can forward it after the
   * asynchronous response arrives.
   */
  private String megaphoneImg;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("SOME_LOG", "ProfileActivity/onCreate");

    mAuth = FirebaseAuth.getInstance();

    setContentView(R.layout.activity_profile);

    // 액션바 설정
    ActionBar ab = getSupportActionBar();
    ab.setDisplayShowCustomEnabled(true);
    View abView = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
    ab.setCustomView(abView);

    // The custom title view sits inside a Toolbar whose default start inset would leave a gap, so
    // the insets are zeroed to let the title span the full bar.
    Toolbar parent = (Toolbar) abView.getParent();
    parent.setContentInsetsAbsolute(0, 0);

    // Set a second time with MATCH_PARENT params, because the first call uses default wrap sizing.
    ab.setCustomView(abView,
       new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

    LinearLayout rlTitleBack = (LinearLayout) abView.findViewById(R.id.custom_title_back);
    rlTitleBack.setOnClickListener(ivTitleBackOnClickListener);

    TextView tvTitleLeft = (TextView) abView.findViewById(R.id.tv_custom_title_left);
    tvTitleLeft.setText(getResources().getString(R.string.title_profile));

    rgGender = (RadioGroup) findViewById(R.id.rg_gender);
    rdGenderMan = (RadioButton) findViewById(R.id.radio_man);
    rdGenderWoman = (RadioButton) findViewById(R.id.radio_woman);
    btnNext = (Button) findViewById(R.id.btn_next);
    rlSectionAge = (RelativeLayout) findViewById(R.id.activity_profile_section_age);
    rlSectionCountry = (RelativeLayout) findViewById(R.id.activity_profile_section_country);
    tvAge = (TextView) findViewById(R.id.tv_age);
    tvCountry = (TextView) findViewById(R.id.tv_country);
    mNicknameTitleTextView = (TextView) findViewById(R.id.profile_hname_nickname);
    mSelfIntroduceTitleTextView = (TextView) findViewById(R.id.profile_hname_self_introduce);
    etNinm = (EditText) findViewById(R.id.et_ninm);
    selfIntroduceText = (EditText) findViewById(R.id.profile_self_introduce_edittext);
    mNicknameErrorLayout = (RelativeLayout) findViewById(R.id.profile_nickname_error_section);
    mBirthyearErrorLayout = (RelativeLayout) findViewById(R.id.profile_birthyear_error_section);
    mLocationErrorLayout = (RelativeLayout) findViewById(R.id.profile_location_error_section);
    mIntroduceErrorLayout = (RelativeLayout) findViewById(R.id.profile_introduce_error_section);
    mNicknameErrorTextView = (TextView) findViewById(R.id.profile_nickname_error_textview);
    mBirthyearErrorTextView = (TextView) findViewById(R.id.profile_birthyear_error_textview);
    mLocationErrorTextView = (TextView) findViewById(R.id.profile_location_error_textview);
    mIntroduceErrorTextView = (TextView) findViewById(R.id.profile_introduce_error_textview);

    mPhotoWrapLayout = (RelativeLayout) findViewById(R.id.profile_photo_wrap_layout);
    profileImageAddButton = (ImageButton) findViewById(R.id.profile_image_add_button);
    profileImageAddButton.setOnClickListener(imageAddButtonOnClickListener);
    profileImage = (CircularImageView) findViewById(R.id.profile_photo);
    // The photo itself and the add button share one listener, so tapping either opens the same
    // guide dialog.
    profileImage.setOnClickListener(imageAddButtonOnClickListener);

    etNinm.addTextChangedListener(profileNicknameWatcher);

    selfIntroduceText.addTextChangedListener(profileSelfIntroduceWatcher);

    // Nickname input passes through both filters in order: filterAlphaNum, then filterLength(20),
    // which caps the length at 20.
    etNinm.setFilters(new InputFilter[] {
       Utils.filterAlphaNum, Utils.filterLength(20)
    });

    // Both picker screens get the "signup" marker and report back through onActivityResult with
    // result code 100 rather than RESULT_OK.
    rlSectionAge.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ProfileActivity.this, AgeActivity.class);
        intent.putExtra("PARAM_CHECK", "signup");
        startActivityForResult(intent, RequestCode.REQ_CODE_AGE);
      }
    });

    rlSectionCountry.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ProfileActivity.this, CountryActivity.class);
        intent.putExtra("PARAM_CHECK", "signup");
        startActivityForResult(intent, RequestCode.REQ_CODE_COUNTRY);
      }
    });

    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The FCM token is copied onto the member only after validation passes, just before the
        // Firebase chain that ends in updateProfile posting that member.
        if (isValidInputData()) {
          AppController.globals.getMember().setGcm(AppController.globals.getFcmRegID());
          firebaseChatSignUp();
        }
      }
    });
    rgGender.setOnCheckedChangeListener(rgGenderONCheckedChangeListener);

    // 처음 가입할때 정보가 있으면 설정한다.
    if (AppController.globals.getMember() != null) {
      Member member = AppController.globals.getMember();

      if (!Utils.isNull(member.getNinm())) etNinm.setText(member.getNinm());

      // Any gender other than exactly "M", including null, selects the woman button, which also
      // triggers the styling listener.
      if (member.getGender() != null && member.getGender().equals("M"))
        rgGender.check(R.id.radio_man);
      else
        rgGender.check(R.id.radio_woman);

      // An age of 0 means unset, so the field stays blank; isValidInputData treats the same 0 as
      // missing.
      if (member.getAge() != 0) tvAge.setText("" + member.getAge());

      if (!Utils.isNull(member.getCtryCdNm()) && !Utils.isNull(member.getCityCdNm()))
        tvCountry.setText(member.getCityCdNm() + ", " + member.getCtryCdNm());

      // When the member has a Facebook id, its public picture is fetched and then uploaded as this
      // member's photo.
      if (!Utils.isNull(member.getFacebookId())) getFacebookImageUrl();

      if (!Utils.isNull(member.getIntd())) selfIntroduceText.setText(member.getIntd());
    }

    // The loading dialog must exist before checkOldMember runs, because that method passes
    // mLoadingDialog into its error listener at request-build time.
    mLoadingDialog = AppController.coreViews.getProgressDialog(this);
    mLoadingView = AppController.coreViews.getLoadingProgressView();

    checkOldMember();

    String DestinationActivity = getIntent().getStringExtra("DestinationActivity");
    // When another screen asked for this one on the way to a destination, the stored member image
    // is loaded into the photo and the voice form opens at once with the same destination. The
    // image load is asynchronous, so it completes on this activity underneath.
    if (DestinationActivity != null && !DestinationActivity.equals("ProfileActivity")) {
      // profile 이미지의 이름
      String image_name = AppController.globals.getMember().getImg();
      // 서버에서 프로필 이미지 가져옴
      AppController.getInstance()
         .getImageLoader()
         .get("https://service.example/files/profile/" + image_name,
            getImageListener(profileImage));
      // ProfileVoiceAddFormActivity 이동
      Intent intent = new Intent(ProfileActivity.this, ProfileVoiceAddFormActivity.class);
      intent.putExtra("PARAM_PROFILE_MEGAPHONE_IMAGE", AppController.globals.getMember().getImg());
      intent.putExtra("DestinationActivity", DestinationActivity);
      startActivity(intent);
    }
  }

  /**
   * Volley's ImageLoader may first call onResponse with a null bitmap while the image is not yet
   * cached, so only a real bitmap updates the view and marks the photo as present.
   */
  private ImageLoader.ImageListener getImageListener(ImageView view) {
    return new ImageLoader.ImageListener() {
      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
          Bitmap bitmap = response.getBitmap();
          // 이미지 설정
          view.setImageBitmap(bitmap);
          isPhotoSelected = true;
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
      }
    };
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

  View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      finish();
    }
  };

  /**
   * Styles the checked button orange with white text and the other one plain; padding is reapplied
   * because setting a background resource can replace the view's padding.
   */
  RadioGroup.OnCheckedChangeListener rgGenderONCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      switch (checkedId) {
        case R.id.radio_man:
          rdGenderMan.setBackgroundResource(R.drawable.btn_orange_normal);
          rdGenderWoman.setBackgroundResource(R.drawable.ch_choice_normal);
          rdGenderMan.setPadding(7, 7, 7, 7);
          rdGenderWoman.setPadding(7, 7, 7, 7);
          rdGenderMan.setTextColor(getResources().getColor(R.color.white));
          rdGenderWoman.setTextColor(getResources().getColor(R.color.default_text));
          break;

        case R.id.radio_woman:
          rdGenderMan.setBackgroundResource(R.drawable.ch_choice_normal);
          rdGenderWoman.setBackgroundResource(R.drawable.btn_orange_normal);
          rdGenderMan.setPadding(7, 7, 7, 7);
          rdGenderWoman.setPadding(7, 7, 7, 7);
          rdGenderMan.setTextColor(getResources().getColor(R.color.default_text));
          rdGenderWoman.setTextColor(getResources().getColor(R.color.white));
          break;
      }
    }
  };

  /* Set Nickname 관련 이벤트 처리 */
  TextWatcher profileNicknameWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Any edit shows the floating title only when text is present, and clears the error styling
    // left by alertCheckNinm.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.length() > 0)
        mNicknameTitleTextView.setVisibility(View.VISIBLE);
      else {
        mNicknameTitleTextView.setVisibility(View.INVISIBLE);
      }

      mNicknameTitleTextView.setTextColor(getResources().getColor(R.color.hname));
      mNicknameErrorLayout.setVisibility(View.INVISIBLE);
      etNinm.setBackgroundResource(R.drawable.edit_text);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  /* Set Self Introduce 관련 이벤트 처리 */
  TextWatcher profileSelfIntroduceWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Same behaviour as the nickname watcher, applied to the self-introduction field and its error
    // section.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // selfIntroduceText
      if (s.length() > 0) {
        mSelfIntroduceTitleTextView.setVisibility(View.VISIBLE);
      } else {
        mSelfIntroduceTitleTextView.setVisibility(View.INVISIBLE);
      }

      mSelfIntroduceTitleTextView.setTextColor(getResources().getColor(R.color.hname));
      mIntroduceErrorLayout.setVisibility(View.INVISIBLE);
      selfIntroduceText.setBackgroundResource(R.drawable.edit_text);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };


  /**
   * Each tap inflates a fresh guide dialog, and both its OK and close buttons lead on to the
   * gallery-or-camera choice, so closing the guide does not cancel the photo step.
   */
  View.OnClickListener imageAddButtonOnClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      View dialogView = AppController.coreViews.getDialogProfileGuide();

      ImageButton btnProfileOK =
         (ImageButton) dialogView.findViewById(R.id.popup_profile_guilde_ok_button);
      ImageButton btnProfileClose =
         (ImageButton) dialogView.findViewById(R.id.popup_profile_guilde_close);

      final CustomDialog customDialogProfileGuide =
         new CustomDialog(ProfileActivity.this, dialogView);

      customDialogProfileGuide.show();

      btnProfileOK.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          customDialogProfileGuide.dismiss();
          viewChoiceDialogGalleryOrCamera();

        }
      });

      btnProfileClose.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          customDialogProfileGuide.dismiss();
          viewChoiceDialogGalleryOrCamera();

        }
      });
    }
  };

  /**
   * Checks run in order: photo, nickname, gender, age, country, introduction, and each failure
   * returns at once. Values that pass are written to the global member as they go, so a false
   * result can still leave the nickname and gender updated.
   */
  public boolean isValidInputData() {
    if (!isPhotoSelected) {
      AppController.getInstance().sendEvent("sign up", "action:toast view - photo not",
         "label:toast view - photo not");
      Toast.makeText(getApplicationContext(), R.string.error_check_photo, Toast.LENGTH_LONG).show();
      return false;
    }

    if (Utils.isNull(etNinm.getText().toString())) {
      AppController.getInstance().sendEvent("sign up", "action:toast view - nickname not",
         "label:toast view - nickname not");
      alertCheckNinm();
      return false;
    } else {
      AppController.globals.getMember().setNinm(etNinm.getText().toString());
    }

    // Gender can never fail validation: anything but the man button being checked is stored as
    // "F".
    if (rdGenderMan.isChecked()) {
      AppController.globals.getMember().setGender("M");
    } else {
      AppController.globals.getMember().setGender("F");
    }

    // An age result that carried no PARAM_AGE extra is stored as 0, so it fails here just like a
    // member who never picked an age.
    if (AppController.globals.getMember().getAge() == 0) {
      AppController.getInstance().sendEvent("sign up", "action:toast view - age not",
         "label:toast view - age not");
      alertCheckAge();
      return false;
    }

    // Country is checked through the code set by the country picker, not through the text shown in
    // tvCountry.
    if (Utils.isNull(AppController.globals.getMember().getCtryCd())) {
      AppController.getInstance().sendEvent("sign up", "action:toast view - country not",
         "label:toast view - country not");
      alertCheckCountry();
      return false;
    }

    if (Utils.isNull(selfIntroduceText.getText().toString())) {
      AppController.getInstance().sendEvent("sign up", "action:toast view - self introduce not",
         "label:toast view - self introduce not");
      selfIntroduceText.setBackgroundResource(R.drawable.edit_text_alert);
      mIntroduceErrorTextView.setText(getString(R.string.error_field_self_introduce));
      mIntroduceErrorLayout.setVisibility(View.VISIBLE);
      return false;
    } else {
      AppController.globals.getMember().setIntd(selfIntroduceText.getText().toString());
    }
    return true;
  }

  public void alertCheckNinm() {
    etNinm.setBackgroundResource(R.drawable.edit_text_alert);
    mNicknameErrorTextView.setText(getString(R.string.error_field_ninm_required));
    mNicknameErrorLayout.setVisibility(View.VISIBLE);
  }

  public void alertCheckAge() {
    mBirthyearErrorTextView.setText(getString(R.string.error_field_age_required));
    mBirthyearErrorLayout.setVisibility(View.VISIBLE);
  }

  public void alertCheckCountry() {
    mLocationErrorTextView.setText(getString(R.string.error_field_location_required));
    mLocationErrorLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Serializes the whole member with Gson, adds a stage field, and posts it with basic-auth
   * headers. The loading dialog opened here is closed in both the success and error listeners.
   */
  public void updateProfile(final Member member) {
    onLoadingShow();
    JSONObject jsonObject = null;
    Gson gson = new Gson();

    String memberJson = gson.toJson(member);
    try {
      jsonObject = new JSONObject(memberJson);
      // Adds "stage": 2 on top of the member's own fields; if conversion throws, the exception is
      // only printed and the request is still built.
      jsonObject.put("stage", 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Saved before sending so movepage can forward it after the response arrives.
    megaphoneImg = member.getImg();

    JsonObjectRequest jsonObjectRequest =
       new JsonObjectRequest(Request.Method.POST, "https://api.service.example/member/profile", jsonObject,
          new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
              try {
                // Only "success" equal to "Y" moves on; any other value just closes the loading
                // dialog. A missing key throws, is caught, and still reaches onLoadingHide.
                if (response.getString("success").equals("Y")) {
                  AppController.getInstance()
                     .sendEvent("sign up", "action:action:profile information to completion",
                        "label:action:profile information to completion");
                  movepage();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

              onLoadingHide();
            }
          }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
              Toast.makeText(getApplicationContext(), "onErrorResponse = " + error.toString(),
                 Toast.LENGTH_LONG).show();
              onLoadingHide();
            }
          }) {
        /**
         * Passing some request headers
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          // Each request built in this file overrides getHeaders the same way, so every call
          // carries the basic-auth header from coreLogic.
          return AppController.coreLogic.createBasicAuthHeader();
        }
      };

    AppController.getInstance().addToRequestQueue(jsonObjectRequest);
  }

  /**
   * Opens the voice form without finishing, so this screen stays on the back stack.
   */
  public void movepage() {

    Intent intent = new Intent(ProfileActivity.this, ProfileVoiceAddFormActivity.class);
    intent.putExtra("PARAM_PROFILE_MEGAPHONE_IMAGE", megaphoneImg);
    startActivity(intent);
  }

  private void onLoadingShow() {
    mLoadingDialog.show();
  }

  private void onLoadingHide() {
    mLoadingDialog.dismiss();
  }

  /**
   * Posts an empty JSON body. When the parsed result's success is the string "true", it shows a
   * modal notice that the user is a verified earlier member.
   */
  private void checkOldMember() {
    JSONObject jsonObject = new JSONObject();
    String url = "https://api.service.example/member/talky";

    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
       new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {
           // The response path always closes the loading dialog before inspecting the result.
           onLoadingHide();
           RESTResult result = Utils.getResponse(response);

           Log.d("SOME_LOG", "ProfileActivity/getDeviceID : " + AppController.coreLogic.getDeviceID());
           Log.d("SOME_LOG", "ProfileActivity/response : " + response.toString());

           if (result.getSuccess().equals("true")) {
             mCustomDialog =
                new CustomDialog(ProfileActivity.this, getString(R.string.dialog_title_verified_old_member),
                   getString(R.string.dialog_message_verify_old_member),
                   new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                       mCustomDialog.hide();
                     }
                   }, getString(R.string.btn_confirm));

             // Only the confirm button closes the notice; touching outside it does nothing.
             mCustomDialog.setCanceledOnTouchOutside(false);
             mCustomDialog.show();
           }
         }
       }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return AppController.coreLogic.createBasicAuthHeader();
      }
    };

    AppController.getInstance().addToRequestQueue(jsonObjectRequest);
  }

  /**
   * Runs three asynchronous steps in order: create the Auth user, write the contacts record under
   * that user's UID, then post the profile. A failure at either Firebase step shows a toast and
   * stops the chain.
   */
  public void firebaseChatSignUp() {
    Log.d("SOME_LOG", "ProfileActivity/chat21SignUp");

    Member member = AppController.globals.getMember();
    final String email = member.getEmail();
    String password = member.getPwd();
    final String firstName = member.getNinm();
    // Nickname becomes the contact's first name, while last name and image URL are always sent
    // empty.
    final String lastName = "";
    final String profileImageUrl = "";

    Log.d("SOME_LOG", "ProfileActivity/chat21SignUp/email : " + email);

    createUserOnFirebaseAuthentication(email, password, new OnUserCreatedOnFirebaseCallback() {
      @Override
      public void onUserCreatedSuccess(final String userUID) {
        Log.d("SOME_LOG", "ProfileActivity/createUserOnFirebaseAuthentication/onUserCreatedSuccess");

        Map<String, Object> userContact = new HashMap<>();
        userContact.put("email", email);
        userContact.put("firstname", firstName);
        userContact.put("imageurl", profileImageUrl);
        userContact.put("lastname", lastName);
        // Stored as epoch milliseconds at the moment the Auth user is confirmed.
        userContact.put("timestamp", new Date().getTime());
        userContact.put("uid", userUID);

        createUserOnContacts(userUID, userContact, new OnUserCreatedOnContactsCallback() {
          @Override
          public void onUserCreatedSuccess() {
            // The chat UID is attached to the member only after the contacts write succeeds, so
            // the posted profile always carries it on this path.
            AppController.globals.getMember().setFirebaseChatUid(userUID);
            updateProfile(AppController.globals.getMember());
          }

          @Override
          public void onUserCreatedError(Exception e) {
            Toast.makeText(ProfileActivity.this, "Saving user on contacts failed." + e,
               Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onUserCreatedError(Exception e) {
        Log.d("SOME_LOG", "ProfileActivity/createUserOnFirebaseAuthentication/onUserCreatedError");

        Toast.makeText(ProfileActivity.this, "Authentication failed." + e, Toast.LENGTH_SHORT)
           .show();
      }
    });
  }

  private void createUserOnFirebaseAuthentication(String email, String password,
                                                  final OnUserCreatedOnFirebaseCallback onUserCreatedOnFirebaseCallback) {
    Log.d("SOME_LOG", "ProfileActivity/createUserOnFirebaseAuthentication/email/" + email);

    // The activity-scoped listener is detached automatically when the activity stops, so a result
    // arriving after that is not delivered.
    mAuth.createUserWithEmailAndPassword(email, password)
       .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

         @Override
         public void onComplete(Task<AuthResult> task) {
           if (!task.isSuccessful()) {
             onUserCreatedOnFirebaseCallback.onUserCreatedError(task.getException());
           } else {
             // After a successful create, the new user is the signed-in current user, so its UID
             // is the one just created.
             FirebaseUser currentUser = mAuth.getCurrentUser();
             onUserCreatedOnFirebaseCallback.onUserCreatedSuccess(currentUser.getUid());
           }
         }
       });
  }

  private void createUserOnContacts(String userUID, Map<String, Object> userContact,
                                    final OnUserCreatedOnContactsCallback onUserCreatedOnContactsCallback) {
    DatabaseReference databaseReference;

    // Uses the configured database URL when it is a valid string, otherwise the app's default
    // database; either way contacts live under /apps/<appId>/contacts.
    if (StringUtils.isValid(ChatManager.Configuration.firebaseUrl)) {
      databaseReference = FirebaseDatabase.getInstance()
         .getReferenceFromUrl(ChatManager.Configuration.firebaseUrl)
         .child("/apps/" + ChatManager.Configuration.appId + "/contacts");
    } else {
      databaseReference = FirebaseDatabase.getInstance()
         .getReference()
         .child("/apps/" + ChatManager.Configuration.appId + "/contacts");
    }

    // setValue replaces the whole node for this UID with the given map.
    databaseReference.child(userUID).setValue(userContact, new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
          onUserCreatedOnContactsCallback.onUserCreatedSuccess();
        } else {
          onUserCreatedOnContactsCallback.onUserCreatedError(databaseError.toException());
        }
      }
    });
  }

  /**
   * Success hands on the new Auth UID, which the next step uses as the contacts key.
   */
  private interface OnUserCreatedOnFirebaseCallback {
    void onUserCreatedSuccess(String userUID);

    void onUserCreatedError(Exception e);
  }

  /**
   * Success carries no value, because the UID is already known to the caller.
   */
  private interface OnUserCreatedOnContactsCallback {
    void onUserCreatedSuccess();

    void onUserCreatedError(Exception e);
  }

  /**
   * Camera and gallery results both lead into performCrop, and the crop result triggers the
   * upload. Age and country results use code 100 and update the member and the form directly.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case RequestCode.REQ_CODE_TAKE_CAMERA:
        if (resultCode == RESULT_OK) {
          // The camera has already written into the file behind mTempUri, so cropping works on
          // that same file.
          performCrop();
        }
        break;
      case RequestCode.REQ_CODE_PIC_CROP:
        if (resultCode == RESULT_OK) {
          // The crop wrote its output back over mTempPath; the image is decoded from there with
          // 960 as the size argument.
          Bitmap bitmap = Utils.getAutoSampleSizeFile(mTempPath, 960);

          RelativeLayout.LayoutParams params =
             new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
          params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
          // Centres the shared loading view over the photo wrapper.
          mLoadingView.setLayoutParams(params);

          // The spinner stays over the photo until the upload succeeds or fails.
          mPhotoWrapLayout.addView(mLoadingView);

          // The add button is hidden while uploading and shown again only by the error listener
          // below.
          profileImageAddButton.setVisibility(View.INVISIBLE);

          // The new photo is shown right away, but the photo gate opens only after the upload
          // response.
          RoundedAvatarDrawable roundedAvatarDrawable = new RoundedAvatarDrawable(bitmap);
          profileImage.setImageDrawable(roundedAvatarDrawable);

          // temp file to upload server
          String cacheFileName = Utils.getCacheFileName(getApplicationContext());
          // The cropped bitmap is re-saved to a cache file, and that file, not the temp photo, is
          // what gets uploaded.
          Utils.saveBitmapToFileCache(getApplicationContext(), bitmap, cacheFileName);
          // set cache file
          File file = new File(cacheFileName);

          // The multipart form sends folder=profile as a text field and the image under the field
          // name filedata.
          Map<String, String> mapStringParams = new HashMap<String, String>();
          mapStringParams.put("folder", "profile");

          Map<String, File> mapFileParams = new HashMap<String, File>();
          mapFileParams.put("filedata", file);

          MultipartRequest multipartRequest =
             new MultipartRequest("https://service.example/file/upload.do", uploadSuccessListener,
                new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                    // On failure the spinner is removed and the add button returns so the user can
                    // try again, then the shared error handling runs.
                    mPhotoWrapLayout.removeView(mLoadingView);
                    profileImageAddButton.setVisibility(View.VISIBLE);
                    AppController.coreLogic.getErrorListener().onErrorResponse(error);
                  }
                }, mapStringParams, mapFileParams);

          AppController.getInstance().getRequestQueue().add(multipartRequest);
        }
        break;
      case RequestCode.REQ_CODE_SELECT_GALLERY_NEW:
        if (resultCode == RESULT_OK) {
          // The picker returns a file path in the "single_path" extra; that file is copied to a
          // new timestamped temp file so the crop can write into it without touching the original.
          String path = data.getStringExtra("single_path");
          File file = new File(path);
          String timeStamp = String.valueOf(System.currentTimeMillis());
          String imageFileName = "tmp_" + timeStamp + ".jpg";

          File storageDir = Environment.getExternalStorageDirectory();
          File destFile = new File(storageDir, imageFileName);

          // Set before the copy and crop so the later crop result decodes this same file.
          mTempPath = destFile.getAbsolutePath();

          Utils.copyFile(file, destFile);
          Uri uri =
             FileProvider.getUriForFile(getApplicationContext(),
                "com.ralbetor.rdchat.fileprovider", destFile);
          mTempUri = uri;

          performCrop();
        }
        break;
      case RequestCode.REQ_CODE_AGE:
        // The age picker signals a chosen value with result code 100; other codes leave the age
        // untouched.
        if (resultCode == 100) { // 나이 받음.
          AppController.getInstance().sendEvent("sign up", "action:profile age registration completion",
             "label:profile age registration completion");
          int age = data.getIntExtra("PARAM_AGE", 0);
          tvAge.setText("" + age);

          AppController.globals.getMember().setAge(age);
          mBirthyearErrorLayout.setVisibility(View.INVISIBLE);
        }
        break;
      case RequestCode.REQ_CODE_COUNTRY:
        if (resultCode == 100) { // 나라 선택한값 받음.
          AppController.getInstance().sendEvent("sign up", "action:profile country registration completion",
             "label:profile country registration completion");
          int countrySeq = data.getIntExtra("countrySeq", 0);
          String countryKo = data.getStringExtra("countryKo");
          String countryEn = data.getStringExtra("countryEn");
          int regionSeq = data.getIntExtra("regionSeq", 0);
          String regionKo = data.getStringExtra("regionKo");
          String regionEn = data.getStringExtra("regionEn");
          // For example regionEn "Seoul" and countryEn "Korea" display as "Seoul , Korea".
          tvCountry.setText(regionEn + " , " + countryEn);

          // Numeric sequence ids are stored as strings, for example countrySeq 82 becomes "82"; a
          // missing extra becomes "0".
          AppController.globals.getMember().setCtryCd("" + countrySeq);
          AppController.globals.getMember().setCtryCdNm(countryEn);
          AppController.globals.getMember().setCityCd("" + regionSeq);
          AppController.globals.getMember().setCityCdNm(regionEn);
          mLocationErrorLayout.setVisibility(View.INVISIBLE);
        }
        break;

      default:
        break;
    }
  }

  /* 카메라 또는 갤러리 dialog 표시 */
  public void viewChoiceDialogGalleryOrCamera() {
    // Shows the source-choice dialog; each button dismisses it before starting its own flow.
    View dialogView = AppController.coreViews.getDialogProfileImageAdd();

    Button btnChoice = (Button) dialogView.findViewById(R.id.dialog_profile_image_choose);
    Button btnTakePicture = (Button) dialogView.findViewById(R.id.dialog_profile_take_picture);
    final CustomDialog customDialog = new CustomDialog(ProfileActivity.this, dialogView);
    customDialog.show();

    btnChoice.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        customDialog.dismiss();

        // Launches the picker through a custom action string, and the result arrives under the
        // gallery request code.
        final String ACTION_PICK = "some.ACTION_PICK";
        Intent intent = new Intent(ACTION_PICK);

        startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);

      }
    });

    btnTakePicture.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        customDialog.dismiss();

        try {
          // Creates a timestamped temp file path and passes its FileProvider URI as EXTRA_OUTPUT,
          // so the camera writes the full image there. Any failure while building the intent or
          // starting it shows a toast.
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          String timeStamp = String.valueOf(System.currentTimeMillis());
          String imageFileName = "tmp_" + timeStamp + ".jpg";

          File storageDir = Environment.getExternalStorageDirectory();

          File destFile = new File(storageDir, imageFileName);

          // Set before launching so that, on return, performCrop and the crop result both use this
          // same file.
          mTempPath = destFile.getAbsolutePath();
          Uri uri =
             FileProvider.getUriForFile(getApplicationContext(),
                "com.ralbetor.rdchat.fileprovider", destFile);
          mTempUri = uri;

          intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
          startActivityForResult(intent, RequestCode.REQ_CODE_TAKE_CAMERA);
        } catch (Exception e) {
          Log.d("SOME_LOG", "ProfileActivity/mCamera.setOnClickListener/exception : " + e.toString());
          Toast.makeText(ProfileActivity.this,
             "Whoops - your device doesn't support capturing images!", Toast.LENGTH_SHORT).show();
        }
      }
    });

  }

  /* 페이스북가입 후 페이스북이미지를 등록한다. */
  public void getFacebookImageUrl() {
    JSONObject jsonObject = new JSONObject();

    // Asks for the normal-size picture with redirect=false, so the response is JSON whose data.url
    // holds the image address rather than the image itself.
    String url =
       "https://graph.facebook.com/" + AppController.globals.getMember().getFacebookId()
          + "/picture?type=normal&redirect=false";

    JsonObjectRequest jsonObjectRequest =
       new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {

           try {
             JSONObject dataObject = response.getJSONObject("data");
             String profileImageUrl = dataObject.getString("url");

             // The image at that URL is loaded through the shared loader; profileImageListener
             // then shows and uploads it.
             imageLoader.get(profileImageUrl, profileImageListener(profileImage));
           } catch (Exception e) {
             e.printStackTrace();
           }
         }
       }, AppController.coreLogic.getErrorListener()) {
        /**
         * Passing some request headers
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          return AppController.coreLogic.createBasicAuthHeader();
        }
      };

    AppController.getInstance().addToRequestQueue(jsonObjectRequest);
  }

  /**
   * The null branch also covers Volley's first immediate callback for an uncached image, before
   * the real bitmap arrives.
   */
  private ImageLoader.ImageListener profileImageListener(final ImageView ivProfile) {
    return new ImageLoader.ImageListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }

      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {

        Bitmap photo = response.getBitmap();

        if (photo == null) { // 이미지 표시 실패시 알림
          Log.d("SOME_LOG", "photo is null");
        } else {
          Log.d("SOME_LOG", "photo is not null");
          Log.d("SOME_LOG", "photo.getHeight() : " + photo.getHeight());
          Log.d("SOME_LOG", "photo.getWidth() : " + photo.getWidth());
          // The downloaded picture is shown and re-saved to a cache file for upload, the same way
          // a cropped photo is.
          ivProfile.setImageBitmap(photo);

          // temp file to upload server
          String cacheFileName = Utils.getCacheFileName(getApplicationContext());
          Utils.saveBitmapToFileCache(getApplicationContext(), photo, cacheFileName);
          // set cache file
          File file = new File(cacheFileName);

          Map<String, String> mapStringParams = new HashMap<String, String>();
          mapStringParams.put("folder", "profile");

          Map<String, File> mapFileParams = new HashMap<String, File>();
          mapFileParams.put("filedata", file);

          MultipartRequest multipartRequest =
             new MultipartRequest("https://service.example/file/upload.do", uploadSuccessListener,
                AppController.coreLogic.getErrorListener(), mapStringParams, mapFileParams);

          AppController.getInstance().getRequestQueue().add(multipartRequest);

          // isPhotoSelected is left to uploadSuccessListener, which sets it when the upload
          // response arrives.
          profileImageAddButton.setVisibility(View.GONE);
        }
      }
    };
  }

  /**
   * Shared by both upload paths: it stores the returned file name on the member, opens the photo
   * gate, and removes the spinner. If the response lacks saveUploadName, the exception is caught
   * and the gate stays closed.
   */
  Response.Listener<String> uploadSuccessListener = new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
      try {
        AppController.getInstance().sendEvent("sign up", "action:profile image registration completion",
           "label:profile image registration completion");
        JSONObject jsonObject = new JSONObject(response);

        saveUploadName = jsonObject.getString("saveUploadName");
        AppController.globals.getMember().setImg(saveUploadName);
        isPhotoSelected = true;
        mPhotoWrapLayout.removeView(mLoadingView);

        // A non-null mTempUri means a camera or gallery temp file was created, so it is deleted
        // once uploaded; it stays null on the downloaded-picture path.
        if (mTempUri != null) {
          File toDelete = new File(mTempPath);
          if (toDelete.exists())
            toDelete.delete();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Crops in place: the input and EXTRA_OUTPUT are both mTempUri, so the result overwrites the
   * temp file that the crop result branch decodes from mTempPath.
   */
  private void performCrop() {
    try {
      // The crop app can only read and write the FileProvider URI if it is granted access, both by
      // package and through the intent flags.
      grantUriPermission("com.android.camera", mTempUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
         | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      Intent cropIntent = new Intent("com.android.camera.action.CROP");
      cropIntent.putExtra("scale", true);
      cropIntent.putExtra("noFaceDetection", true);
      //call the standard crop action intent (the user device may not
      //support it)
      cropIntent.setDataAndType(mTempUri, "image/*");

      cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
      cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      //retrieve data on return
      cropIntent.putExtra("crop", "true");
      //indicate output X and Y
      cropIntent.putExtra("aspectX", 1);
      // Equal aspect values force a square 1:1 crop.
      cropIntent.putExtra("aspectY", 1);
      //start the activity - we handle returning in onActivityResult
      startActivityForResult(cropIntent, RequestCode.REQ_CODE_PIC_CROP);
    }
    //respond to users whose devices do not support the crop action
    catch (ActivityNotFoundException anfe) {
      // Without a crop handler nothing is uploaded, and the photo gate stays closed.
      Toast toast = Toast.makeText(this, "Whoops - your device doesn't support the crop action!",
         Toast.LENGTH_SHORT);
      toast.show();
    }
  }
}
