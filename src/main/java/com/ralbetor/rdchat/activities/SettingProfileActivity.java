/*
 * Lets the member view and edit profile fields: nickname, location, birth year and an interest
 * count. All are read at start from the member cached in AppController.globals. The nickname is
 * edited in a CustomDialog that sends an authenticated PUT; on success it updates the cached
 * member and saves it through dbHelper. Birth year, location and interests are edited in other
 * activities started for result, and onActivityResult copies what they return into the cached
 * member and the text views. Leaving by the title back area or the back key returns RESULT_OK to
 * the caller.
 */
package com.ralbetor.rdchat.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingProfileActivity extends AppCompatActivity {

    private TextView mNicknameTextview;

    private TextView mInterestTextview;

    private TextView mBirthyearTextview;

    private TextView mLocationTextview;

    /**
     * Holds the open nickname dialog so the PUT success callback can dismiss it; each tap on the
     * nickname assigns a new one here.
     */
    private Dialog dialog;
    View.OnClickListener ivTitleBackOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // RESULT_OK is returned whether or not anything was edited, so the caller can refresh
            // its own copy of the profile.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG","SettingProfileActivity/onCreate");
        setContentView(R.layout.activity_setting_profile);

        ActionBar actionBar=getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        View mActionBarView= LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title,null);

        actionBar.setCustomView(mActionBarView);

        Toolbar parent=(Toolbar)mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        actionBar.setCustomView(mActionBarView,new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        ));

        LinearLayout title_back=(LinearLayout)mActionBarView.findViewById(R.id.custom_title_back);
        title_back.setOnClickListener(ivTitleBackOnClickListener);

        TextView title=(TextView)mActionBarView.findViewById(R.id.tv_custom_title_left);
        title.setText(getResources().getString(R.string.title_profile));

        mNicknameTextview=(TextView)findViewById(R.id.setting_profile_nickname);

        mLocationTextview=(TextView)findViewById(R.id.setting_profile_location);

        mBirthyearTextview=(TextView)findViewById(R.id.setting_profile_birthyear);

        mInterestTextview=(TextView)findViewById(R.id.setting_profile_interest);

        mNicknameTextview.setOnClickListener(nicknameOnClickListener);
        mInterestTextview.setOnClickListener(interestOnClickListener);
        mBirthyearTextview.setOnClickListener(birthOnClickListener);
        mLocationTextview.setOnClickListener(locationOnClickListener);

        // The member is read once here; later edits update both the member and the matching text
        // view in the handlers below.
        Member member=AppController.globals.getMember();



        mNicknameTextview.setText(member.getNinm());
        // City name comes first, then country, for example "Seoul, Korea"; onActivityResult writes
        // the location in the same order.
        mLocationTextview.setText(member.getCityCdNm() + ", " + member.getCtryCdNm());
        // Concatenated into a String because setText with an int would be taken as a resource id.
        mBirthyearTextview.setText(member.getAge()+"");
        // Interest is a comma-separated string: "a,b,c" splits into 3, and "a,b," also gives 2
        // since split drops trailing empty parts. When Utils.isNull reports no value, the count
        // shown is 0.
        if(Utils.isNull(member.getInterest())==false) {
            String[] interests = member.getInterest().split(",");
            // MessageFormat puts the count into the resource's pattern.
            mInterestTextview.setText(MessageFormat.format(getString(R.string.txt_interest_count_format),interests.length));
        } else {
            mInterestTextview.setText(MessageFormat.format(getString(R.string.txt_interest_count_format),0));
        }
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
    protected void onResume() {
        super.onResume();

    }

    View.OnClickListener nicknameOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog layout is fetched from AppController.coreViews, and its child views are
            // looked up again on every tap.
            View dialogNick=AppController.coreViews.getDialogNick();
            final TextView mTitleNickname=(TextView)dialogNick.findViewById(R.id.setting_dialog_hname_ninkname);
            final EditText mNicknameInput=(EditText)dialogNick.findViewById(R.id.setting_dialog_ninkname);

            final RelativeLayout errorSection=(RelativeLayout)dialogNick.findViewById(R.id.setting_dialog_error_section);
            final TextView errorText=(TextView)dialogNick.findViewById(R.id.setting_dialog_error_textview);

            // setFilters replaces any earlier filters, limiting input to Utils.filterAlphaNum
            // characters and 20 characters in length.
            mNicknameInput.setFilters(new InputFilter[]{Utils.filterAlphaNum,Utils.filterLength(20)});
            mNicknameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The label shows only while the field has text, and any edit clears an
                    // earlier error colour, error section and alert background.
                    if(s.length()>0) {
                        mTitleNickname.setVisibility(View.VISIBLE);
                    } else {
                        mTitleNickname.setVisibility(View.INVISIBLE);
                    }
                    mTitleNickname.setTextColor(getResources().getColor(R.color.hname));

                    errorSection.setVisibility(View.INVISIBLE);
                    mNicknameInput.setBackgroundResource(R.drawable.edit_text);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // The listener passed here runs on confirm; this code dismisses the dialog only after
            // a successful response, so it stays open after an error.
            dialog=new CustomDialog(SettingProfileActivity.this, getResources().getString(R.string.dialog_title_nickname_change),
                    dialogNick,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String ninm=mNicknameInput.getText().toString();
                    // An empty nickname is rejected here with the required message and nothing is
                    // sent.
                    if(Utils.isNull(ninm)) {
                        mNicknameInput.setBackgroundResource(R.drawable.edit_text_alert);
                        errorSection.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.error_nickname_required));
                    } else {
                        String REST_URL="https://api.app.example/member/profile/nickname";
                        JSONObject object = new JSONObject();
                        try {
                            object.put("ninm", ninm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The PUT body is {"ninm": value}, and the reply is read into a
                        // RESTResult.
                        JsonObjectRequest jsonRequest = new JsonObjectRequest
                                (Request.Method.PUT, REST_URL, object,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                Log.v("HTTP", "body is " + response.toString());
                                                Gson gson=new Gson();
                                                RESTResult result=gson.fromJson(response.toString(), RESTResult.class);

                                                // A non-empty error field is shown as the name
                                                // already existing. Error is checked before success,
                                                // so a reply carrying both counts as an error, and a
                                                // reply with neither leaves the dialog open
                                                // unchanged.
                                                if(Utils.isNull(result.getError())==false) {
                                                    mTitleNickname.setVisibility(View.VISIBLE);
                                                    mTitleNickname.setTextColor(getResources().getColor(R.color.txt_alert));

                                                    mNicknameInput.setBackgroundResource(R.drawable.edit_text_alert);
                                                    errorSection.setVisibility(View.VISIBLE);
                                                    errorText.setText(getString(R.string.error_nickname_exist));
                                                } else if(Utils.isNull(result.getSuccess())==false) {
                                                    // On success the view, the cached member and the
                                                    // stored copy are all updated before the dialog
                                                    // closes.
                                                    mNicknameTextview.setText(ninm);
                                                    AppController.globals.getMember().setNinm(ninm);
                                                    AppController.dbHelper.saveMember(AppController.globals.getMember());
                                                    dialog.dismiss();
                                                }
                                            }
                                        },AppController.coreLogic.getErrorListener()) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String>  headers  = AppController.coreLogic.createBasicAuthHeader();
                                        return headers;
                                    };
                                };
                        AppController.getInstance().addToRequestQueue(jsonRequest);
                    }
                }
            });
            // Touching outside the dialog cancels it without sending anything.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    View.OnClickListener interestOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(SettingProfileActivity.this,SettingInterestActivity.class);
            // The returned result is handled in the REQ_CODE_INTEREST branch of onActivityResult.
            startActivityForResult(intent, RequestCode.REQ_CODE_INTEREST);
        }
    };
    View.OnClickListener birthOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(SettingProfileActivity.this,AgeActivity.class);
            // Handled in the REQ_CODE_AGE branch of onActivityResult.
            startActivityForResult(intent, RequestCode.REQ_CODE_AGE);
        }
    };
    View.OnClickListener locationOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(SettingProfileActivity.this,CountryActivity.class);
            // Handled in the REQ_CODE_COUNTRY branch of onActivityResult.
            startActivityForResult(intent, RequestCode.REQ_CODE_COUNTRY);
        }
    };

    @Override
    public void onBackPressed() {
        // The back key behaves the same as the title back area.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SOME_LOG","requestCode : "+requestCode);
        // Result code 100 closes all screens
        switch (requestCode) {
            case RequestCode.REQ_CODE_AGE:
                if(resultCode==RESULT_OK || resultCode==100) {
                    // A missing PARAM_AGE extra gives 0, which is then shown and stored. This
                    // branch only changes the cached member and makes no dbHelper or network call.
                    int birthyear=data.getIntExtra("PARAM_AGE", 0);
                    mBirthyearTextview.setText(birthyear+"");
                    AppController.globals.getMember().setAge(birthyear);
                }

                break;
            case RequestCode.REQ_CODE_COUNTRY:
                if(resultCode==RESULT_OK || resultCode==100) {
                    // Missing int extras become 0, so the stored codes would be "0". Only the En
                    // names are used for display, in the same region-then-country order as
                    // onCreate.
                    int countrySeq=data.getIntExtra("countrySeq",0);
                    String countryKo=data.getStringExtra("countryKo");
                    String countryEn=data.getStringExtra("countryEn");
                    int regionSeq=data.getIntExtra("regionSeq",0);
                    String regionKo=data.getStringExtra("regionKo");
                    String regionEn=data.getStringExtra("regionEn");

                    mLocationTextview.setText(regionEn+", "+countryEn);
                    AppController.globals.getMember().setCtryCd(countrySeq+"");
                    AppController.globals.getMember().setCtryCdNm(countryEn);
                    AppController.globals.getMember().setCityCd(regionSeq+"");
                    AppController.globals.getMember().setCityCdNm(regionEn);
                }

                break;

            case RequestCode.REQ_CODE_INTEREST:
                if(resultCode==RESULT_OK || resultCode==100) {
                    // No extras are read here; the count is recomputed from the cached member's
                    // interest string, so it reflects whatever the interest screen left on that
                    // member.
                    Member member=AppController.globals.getMember();

                    int interestCount=0;
                    if(Utils.isNull(member.getInterest())==false) {
                        String[] interests = member.getInterest().split(",");
                        interestCount=interests.length;
                    }
                    mInterestTextview.setText(MessageFormat.format(getString(R.string.txt_interest_count_format),interestCount));
                }
                break;
        }
    }
}
