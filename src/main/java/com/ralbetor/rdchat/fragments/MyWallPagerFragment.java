/*
 * Shows the logged-in member's own wall: a profile header above a three-page ViewPager, plus
 * toggles that save megaphone filters for location, gender and age as preferences. onCreateView
 * builds the pager and finds the views. onActivityCreated then restores the toggles from
 * preferences, attaches their listeners and starts network loads of the item list, the member data
 * and the review flag. The header slides up as the current page's list scrolls through onScroll,
 * since the adapter hands this fragment to each page as its ScrollTabHolder, and onPageSelected
 * tells a newly shown page how far the header has already moved. Purchases go through a dialog
 * built from the item list: a buy request to the server, then MainActivity's BillingProcessor,
 * then updateSuccess reports the order and getMemberData redraws the VIP state.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.flavienlaurent.notboringactionbar.KenBurnsSupportView;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.SettingActivity;
import com.ralbetor.rdchat.activities.SettingShopActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.People;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MyWallPagerSlidingTabStrip;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;
import com.ralbetor.rdchat.view.ScrollTabHolder;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollTabHolder so that pages can report their list scrolling here. It is registered
 * as the page-change listener through the tab strip rather than directly on the ViewPager.
 */
public class MyWallPagerFragment extends Fragment implements ScrollTabHolder, ViewPager.OnPageChangeListener {

    /**
     * Bundle key under which newInstance stores the section number passed to it.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private TextView mMemberVoltCount;
    private LinearLayout mMemberVoltStoreWrap;
    private ImageButton mMemberVoltStore;
    /**
     * Rebuilt from scratch each time the age dialog is confirmed. It holds the strings "1" to "6"
     * in checkbox order, one for each checked box.
     */
    ArrayList ageList;
    Member mMember;
    private int mPeopleSeq;
    private People mPeople;
    private ImageView mSettingButton;
    private ImageButton mLocationLocalButton;
    private ImageButton mLocationOverseasButton;
    private ImageButton mGenderMaleButton;
    private ImageButton mGenderFemaleButton;
    private ImageButton mAgeSearchButton;
    private TextView mNicknameTextView;
    private TextView mIntroduceTextView;
    private TextView mLocationTextView;
    private ImageView mMemberVip;
    /**
     * The age search dialog, kept in a field because its own button listeners must reach it to
     * dismiss it.
     */
    private CustomDialog customDialog;
    private CircularImageView mImageView;
    /**
     * Shared Volley image loader from the application object, used by setMemberData for the
     * profile photo.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private View mWallHeader;
    private KenBurnsSupportView mWallHeaderBackground;
    private MyWallPagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Pixel size of the min_header_height dimension; its only use is to derive
     * mMinHeaderTranslation.
     */
    private int mMinHeaderHeight;
    /**
     * Pixel size of the header_height dimension. getScrollY adds it once the list has scrolled
     * past its first row.
     */
    private int mHeaderHeight;
    /**
     * Negative of mMinHeaderHeight, and the furthest up onScroll may move the header. For example,
     * a min_header_height of 300 px gives -300, so the header never goes above -300.
     */
    private int mMinHeaderTranslation;
    /**
     * Stays null until getItemData's response arrives and builds it. buyVipPremium and
     * updateSuccess both use it, so they depend on that response having arrived.
     */
    private CustomDialog vipTicketPurchaseDialog;
    /**
     * One field shared by the introduce editor and alert(). Each call to either replaces it, so a
     * later dismiss() closes whichever of the two dialogs was created last.
     */
    private Dialog dialog;
    /**
     * Set in onResume and later used to get the BillingProcessor and to start purchases, so it is
     * only filled once the fragment has resumed.
     */
    private MainActivity mainActivity;
    /**
     * Created in onActivityCreated. The four location and gender toggle listeners show and hide
     * it, so those listeners are attached only after it exists.
     */
    private Dialog mLoadingDialog;

    /**
     * Cached action bar height in pixels. Zero means it has not been computed yet.
     */
    private int mActionBarHeight;
    private Activity mActivity;
    /**
     * Reused buffer for theme attribute lookups in getActionBarHeight.
     */
    private TypedValue mTypedValue = new TypedValue();

    /**
     * Toggles the Local location filter. Local and Overseas exclude each other on a click:
     * selecting Local clears Overseas and stores "L" in PREF_KEY_MEGAPHONE_LOCATION. Deselecting
     * it while Overseas is also off stores an empty string.
     */
    View.OnClickListener locationLocalOnClickListener = new View.OnClickListener() {

        String value = "";

        @Override
        public void onClick(View view) {
            onLoadingShow();
            mLocationLocalButton.setSelected(!mLocationLocalButton.isSelected());
            if (mLocationLocalButton.isSelected()) {
                // check yes
                mLocationOverseasButton.setSelected(false);
                value = "L";
            } else {
                // check no
                value = "";
            }
            // The pair of selection states is mapped to one stored value. Both selected gives "B",
            // neither gives "", and exactly one gives that button's letter. For example, selecting
            // Local from nothing stores "L".
            if (mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
            } else if (!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()){
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", value);
            }
            onLoadingHide();
        }
    };

    /**
     * Mirror of the Local listener for the Overseas button. Selecting it clears Local and stores
     * "O" under the same location preference key.
     */
    View.OnClickListener locationOverseasOnClickListener = new View.OnClickListener() {

        String value = "";

        @Override
        public void onClick(View view) {
            onLoadingShow();
            mLocationOverseasButton.setSelected(!mLocationOverseasButton.isSelected());
            if (mLocationOverseasButton.isSelected()) {
                // check yes
                mLocationLocalButton.setSelected(false);
                value = "O";
            } else {
                // check no
                value = "";
            }
            // Same mapping of the two states as in the Local listener, so both handlers write the
            // preference the same way whichever button was pressed.
            if (mLocationLocalButton.isSelected() && mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "B");
            } else if (!mLocationLocalButton.isSelected() && !mLocationOverseasButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_LOCATION", value);
            }
            onLoadingHide();
        }
    };

    /**
     * Toggles the Male gender filter. Selecting it clears Female and stores "M" in
     * PREF_KEY_MEGAPHONE_GENDER, with the same "B" and empty-string mapping that the location pair
     * uses.
     */
    View.OnClickListener genderMaleOnClickListener = new View.OnClickListener() {

        String value = "";

        @Override
        public void onClick(View view) {
            onLoadingShow();
            mGenderMaleButton.setSelected(!mGenderMaleButton.isSelected());
            if (mGenderMaleButton.isSelected()) {
                // check yes
                mGenderFemaleButton.setSelected(false);
                value = "M";
            } else {
                // check no
                value = "";
            }
            if (mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
            } else if (!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", value);
            }
            onLoadingHide();
        }
    };

    /**
     * Mirror of the Male listener. Selecting Female clears Male and stores "F" under the gender
     * preference key.
     */
    View.OnClickListener genderFemaleOnClickListener = new View.OnClickListener() {

        String value = "";

        @Override
        public void onClick(View view) {
            onLoadingShow();
            mGenderFemaleButton.setSelected(!mGenderFemaleButton.isSelected());
            if (mGenderFemaleButton.isSelected()) {
                // check yes
                mGenderMaleButton.setSelected(false);
                value = "F";
            } else {
                // check no
                value = "";
            }
            if (mGenderMaleButton.isSelected() && mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "B");
            } else if (!mGenderMaleButton.isSelected() && !mGenderFemaleButton.isSelected()) {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", "");
            } else {
                AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_GENDER", value);
            }
            onLoadingHide();
        }
    };

    /**
     * Opens the settings screen. No result is expected back.
     */
    View.OnClickListener settingButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent i = new Intent(mActivity, SettingActivity.class);
            startActivity(i);
        }
    };

    /**
     * Opens a dialog to edit the self-introduction. The dialog stays open until the server accepts
     * the new text, or until the user taps outside it.
     */
    View.OnClickListener introduceEditOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The introduce editor view comes from the shared view factory. The title, input and
            // error views are looked up inside it.
            View v = AppController.coreViews.getDialogIntroduce();

            final TextView mTitleIntroduce = (TextView) v.findViewById(R.id.setting_dialog_hname_introduce);
            final EditText mIntroduceInput = (EditText) v.findViewById(R.id.setting_dialog_introduce);
            final RelativeLayout errorSection = (RelativeLayout) v.findViewById(R.id.setting_dialog_error_section);
            final TextView errorText = (TextView) v.findViewById(R.id.setting_dialog_error_textview);

            // Keeps the floating title visible only while the input has text. Each edit also
            // resets the alert styling, so an error from an earlier empty confirm disappears once
            // the user types.
            mIntroduceInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.length() > 0) {
                        mTitleIntroduce.setVisibility(View.VISIBLE);
                    } else {
                        mTitleIntroduce.setVisibility(View.INVISIBLE);
                    }
                    errorSection.setVisibility(View.INVISIBLE);
                    mIntroduceInput.setBackgroundResource(R.drawable.edit_text);
                    mTitleIntroduce.setTextColor(getResources().getColor(R.color.hname));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            dialog = new CustomDialog(getActivity(), getResources().getString(R.string.prompt_profile_introduce), v, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read when confirm is pressed, and captured as final so that the response
                    // callback shows the exact text that was sent.
                    final String introduce = mIntroduceInput.getText().toString();

                    // Empty input is not sent. Instead the field gets the alert background and the
                    // error message, and the dialog stays open.
                    if (Utils.isNull(introduce)) { // introduce
                        // check

                        mIntroduceInput
                                .setBackgroundResource(R.drawable.edit_text_alert);
                        errorSection.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.error_field_self_introduce));
                    } else {
                        // Request body: the new text under "cont" and the member's sequence under
                        // "regMbrSeq".
                        JSONObject params = new JSONObject();
                        try {
                            params.put("cont", introduce);
                            params.put("regMbrSeq", mMember.getMbrSeq());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // PUT request carrying the basic auth header that getHeaders supplies.
                        // Network failures go to the shared error listener from coreLogic, not to
                        // this fragment's errorListener.
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.wallchat.example/megaphone/introduce", params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.v("HTTP", "body is " + response.toString());
                                Gson gson = new Gson();
                                RESTResult restResult = gson.fromJson(response.toString(), RESTResult.class);

                                String success = restResult.getSuccess();
                                // Any non-null success value counts as accepted. The new text is
                                // then written to the header view, to the global member and to the
                                // local database in that order, so the saved copy matches what is
                                // shown before the dialog closes.
                                if (!Utils.isNull(success)) {
                                    mIntroduceTextView.setText(introduce);
                                    AppController.globals.getMember().setIntd(introduce);
                                    AppController.dbHelper.saveMember(AppController.globals.getMember());
                                    dialog.dismiss();
                                }
                            }
                        }, AppController.coreLogic.getErrorListener()) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return AppController.coreLogic.createBasicAuthHeader();
                            }
                        };
                        AppController.getInstance().addToRequestQueue(jsObjRequest);
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    /**
     * Attached to the VIP icon by getCountData and getMemberData only while the member is not
     * premium. The guard checks the global member again, so a stale listener opens nothing once
     * the member is premium.
     */
    View.OnClickListener buyVipPremiumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG", "MyWallPagerFragment/buyVipPremiumClickListener/onClick");
            if (!AppController.globals.getMember().getItemPremium().equals("Y")){
                buyVipPremium();
            }
        }
    };

    /**
     * Error listener used by getItemData and updateSuccess. It logs and shows a short "Network
     * Error" toast. The other requests use coreLogic's listener instead.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "MyWallPagerFragment/onErrorResponse");
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Opens the age filter dialog with six checkboxes. Confirm saves the checked ones as a
     * comma-separated preference and refreshes the age button, and close just dismisses the
     * dialog.
     */
    View.OnClickListener ageSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG", "MyWallPagerFragment/ageSearchClickListener");
            View ageSearch = AppController.coreViews.getAgeSearch();

            final CheckBox imageAge1 = (CheckBox) ageSearch.findViewById(R.id.age1);
            final CheckBox imageAge2 = (CheckBox) ageSearch.findViewById(R.id.age2);
            final CheckBox imageAge3 = (CheckBox) ageSearch.findViewById(R.id.age3);
            final CheckBox imageAge4 = (CheckBox) ageSearch.findViewById(R.id.age4);
            final CheckBox imageAge5 = (CheckBox) ageSearch.findViewById(R.id.age5);
            final CheckBox imageAge6 = (CheckBox) ageSearch.findViewById(R.id.age6);

            customDialog = new CustomDialog(getActivity(),
                    getString(R.string.dialog_title_age_search), ageSearch, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // A new list on each confirm, so unchecked ages from an earlier confirm do not
                    // carry over.
                    ageList = new ArrayList();

                    if(imageAge1.isChecked()) {
                        ageList.add("1");
                    }
                    if(imageAge2.isChecked()) {
                        ageList.add("2");
                    }
                    if(imageAge3.isChecked()) {
                        ageList.add("3");
                    }
                    if(imageAge4.isChecked()) {
                        ageList.add("4");
                    }
                    if(imageAge5.isChecked()) {
                        ageList.add("5");
                    }
                    if(imageAge6.isChecked()) {
                        ageList.add("6");
                    }

                    // Joined in checkbox order. For example, with boxes 1 and 4 checked,
                    // PREF_KEY_MEGAPHONE_AGE becomes "1,4".
                    AppController.coreLogic.setPref("PREF_KEY_MEGAPHONE_AGE", Utils.join(ageList, ","));

                    // Redraws the age button from the value just saved, so the button and the
                    // preference agree before the dialog closes.
                    setAgeButtonStatus();

                    customDialog.dismiss();
                }
            }, getString(R.string.btn_confirm), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            }, getString(R.string.btn_close));


            customDialog.setCanceledOnTouchOutside(true);
            customDialog.show();
        }
    };

    /**
     * Opens the shop screen for a result. Both the store button and its wrapping layout use it,
     * and onActivityResult refreshes member data when the screen returns with
     * REQ_CODE_MY_WALL_SHOP.
     */
    private View.OnClickListener memberVoltStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("SOME_LOG", "MyWallPagerFragment/memberVoltStoreListener");
            Intent intent = new Intent(mActivity, SettingShopActivity.class);
            startActivityForResult(intent, RequestCode.REQ_CODE_MY_WALL_SHOP);
        }
    };

    /**
     * Factory that stores the section number in the arguments bundle. Arguments set this way
     * survive fragment re-creation, unlike constructor parameters.
     */
    public static MyWallPagerFragment newInstance(int sectionNumber) {
        Log.d("SOME_LOG", "MyWallPagerFragment/newInstance");
        MyWallPagerFragment fragment = new MyWallPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MyWallPagerFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onCreateView");
        // Cached here because the listeners and request callbacks use mActivity for dialogs,
        // intents and resources.
        mActivity = getActivity();
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // For example, if min_header_height resolves to 300 px, the header may move up to -300 px.
        mMinHeaderTranslation = -mMinHeaderHeight;

        View v = inflater.inflate(R.layout.fragment_my_wall_pager, container, false);
        mWallHeader = v.findViewById(R.id.wall_header);
        mPagerSlidingTabStrip = (MyWallPagerSlidingTabStrip) v.findViewById(R.id.tabs);
        mViewPager = (ViewPager) v.findViewById(R.id.pager);

        // A limit of 3 keeps every one of the three pages alive. Once the pager has laid out all
        // of them, every position has a registered ScrollTabHolder for onPageSelected to find.
        mViewPager.setOffscreenPageLimit(3);

        // From API 17 the pages are nested through the child fragment manager. Older versions fall
        // back to the fragment's own manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mPagerAdapter = new PagerAdapter(getChildFragmentManager());
            }
        } else {
            mPagerAdapter = new PagerAdapter(getFragmentManager());
        }

        // Registered before setAdapter, so any page that getItem or instantiateItem creates gets
        // this fragment as its scroll holder at once.
        mPagerAdapter.setTabHolderScrollingContent(this);

        mViewPager.setAdapter(mPagerAdapter);
        // The tab strip draws icons from the adapter. Page changes are set on the strip, which is
        // how this fragment receives onPageSelected.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        mImageView = (CircularImageView) v.findViewById(R.id.wall_image_view);
        mNicknameTextView = (TextView) v.findViewById(R.id.wall_nickname_textview);
        mIntroduceTextView = (TextView) v.findViewById(R.id.wall_introduce_textview);
        mLocationTextView = (TextView) v.findViewById(R.id.wall_location_textview);
        mSettingButton = (ImageView) v.findViewById(R.id.wall_setting_button);
        mMemberVoltCount = (TextView) v.findViewById(R.id.wall_status_member_volt_count);
        mMemberVip = (ImageView) v.findViewById(R.id.wall_status_member_vip);
        mLocationLocalButton = (ImageButton) v.findViewById(R.id.location_local_button);
        mLocationOverseasButton = (ImageButton) v.findViewById(R.id.location_overseas_button);
        mGenderMaleButton = (ImageButton) v.findViewById(R.id.gender_male_button);
        mGenderFemaleButton = (ImageButton) v.findViewById(R.id.gender_female_button);
        mAgeSearchButton = (ImageButton) v.findViewById(R.id.age_search_button);
        mMemberVoltStoreWrap = (LinearLayout) v.findViewById(R.id.wall_status_member_volt_store_wrap);
        mMemberVoltStore = (ImageButton) v.findViewById(R.id.wall_status_member_volt_store);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Started first so that the purchase dialog, which only exists after this response, is
        // ready as early as possible.
        getItemData();

        // Seq of the logged-in member
        mPeopleSeq = AppController.globals.getMember().getMbrSeq();

        mSettingButton.setOnClickListener(settingButtonOnClickListener);
        mIntroduceTextView.setOnClickListener(introduceEditOnClickListener);

        // Has to exist before the toggle listeners are attached further down, because each of them
        // calls onLoadingShow and onLoadingHide.
        mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);

        String locationPreference = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION");
        String genderPreference = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER");

        // A location preference reported null by Utils.isNull leaves both buttons as inflated.
        // "B", "L" and "O" select both, Local only or Overseas only, and any other value clears
        // both.
        if (!Utils.isNull(locationPreference)) {
            if (locationPreference.equals("B")) {
                mLocationLocalButton.setSelected(true);
                mLocationOverseasButton.setSelected(true);
            } else if (locationPreference.equals("L")) {
                mLocationLocalButton.setSelected(true);
                mLocationOverseasButton.setSelected(false);
            } else if (locationPreference.equals("O")) {
                mLocationLocalButton.setSelected(false);
                mLocationOverseasButton.setSelected(true);
            } else {
                mLocationLocalButton.setSelected(false);
                mLocationOverseasButton.setSelected(false);
            }
        }

        // Same restoration for gender: "B" selects both, "M" Male only, "F" Female only, and any
        // other non-null value clears both.
        if (!Utils.isNull(genderPreference)) {
            if (genderPreference.equals("B")) {
                mGenderMaleButton.setSelected(true);
                mGenderFemaleButton.setSelected(true);
            } else if (genderPreference.equals("M")) {
                mGenderMaleButton.setSelected(true);
                mGenderFemaleButton.setSelected(false);
            } else if (genderPreference.equals("F")) {
                mGenderMaleButton.setSelected(false);
                mGenderFemaleButton.setSelected(true);
            } else {
                mGenderMaleButton.setSelected(false);
                mGenderFemaleButton.setSelected(false);
            }
        }

        // Sets the age button from the saved age list before its listener is attached.
        setAgeButtonStatus();

        mLocationLocalButton.setOnClickListener(locationLocalOnClickListener);
        mLocationOverseasButton.setOnClickListener(locationOverseasOnClickListener);
        mGenderMaleButton.setOnClickListener(genderMaleOnClickListener);
        mGenderFemaleButton.setOnClickListener(genderFemaleOnClickListener);
        mAgeSearchButton.setOnClickListener(ageSearchClickListener);
        mMemberVoltStore.setOnClickListener(memberVoltStoreListener);
        mMemberVoltStoreWrap.setOnClickListener(memberVoltStoreListener);

        // mMember is first assigned here. The adapter's getItem reads mMember.getMbrSeq(), so
        // pages must not be created before this point.
        mMember = AppController.globals.getMember();
        setMemberData();
        // Fetches fresh member data from the server. setMemberData has just filled the header from
        // the cached global member, and the counts and VIP icon follow when the response comes
        // back.
        getCountData();

        // Sets the review flag in preferences if the server reports one.
        getReviewWhether();
    }

    /**
     * Shows the shared progress dialog created in onActivityCreated.
     */
    private void onLoadingShow() {
        Log.d("SOME_LOG", "MyWallPagerFragment/onLoadingShow");
        mLoadingDialog.show();
    }

    private void onLoadingHide() {
        Log.d("SOME_LOG", "MyWallPagerFragment/onLoadingHide");
        mLoadingDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the shop request code is handled. Results for other request codes are passed to
        // super and otherwise ignored.
        switch (requestCode) {
            // returning from the shop screen
            case RequestCode.REQ_CODE_MY_WALL_SHOP:
                // Reloads member data from the server after the shop, which may have changed the
                // volt count or VIP state. That reload ends with the success alert.
                getMemberData();
                break;
        }
    }

    /**
     * Shows a one-button message dialog that dismisses itself. It is stored in the shared dialog
     * field, replacing any introduce dialog held there.
     */
    public void alert(String message, Context context){
        Log.d("SOME_LOG", "MyWallPagerFragment/alert");
        dialog = new CustomDialog(mActivity, message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void setMemberData() {
        Log.d("SOME_LOG", "MyWallPagerFragment/setMemberData");
        Log.d("SOME_LOG","MyWallPagerFragment/setMemberData/imageLoader : " + "https://wallchat.example/files/profile/" + mMember.getImg());
        // The profile image URL is the fixed profile path plus the member's image name. Volley's
        // ImageLoader can call onResponse first with a null bitmap before the image loads, so only
        // a real bitmap is drawn. Errors keep whatever image is already shown.
        imageLoader.get("https://wallchat.example/files/profile/" + mMember.getImg(), new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    RoundedAvatarDrawable rad = new RoundedAvatarDrawable(response.getBitmap());
                    mImageView.setImageDrawable(rad);
                }
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        mNicknameTextView.setText(mMember.getNinm());
        mIntroduceTextView.setText(mMember.getIntd());
        // Builds a line of the form "city, country / age". For example, city "CityName", country
        // "CountryName" and age 25 give "CityName, CountryName / 25".
        mLocationTextView.setText(mMember.getCityCdNm() + ", " + mMember.getCtryCdNm() + " / " + mMember.getAge());

        // The border colour follows the gender code: "F" and "M" get their own colours, and any
        // other value, including null, keeps the current border.
        if ("F".equals(mMember.getGender())) {
            mImageView.setBorderColor(getResources().getColor(R.color.gender_f));
        } else if ("M".equals(mMember.getGender())) {
            mImageView.setBorderColor(getResources().getColor(R.color.gender_m));
        }
    }

    @Override
    public void onStart() {
        Log.d("SOME_LOG", "MyWallPagerFragment/onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("SOME_LOG", "MyWallPagerFragment/onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.d("SOME_LOG", "MyWallPagerFragment/onResume");
        // MainActivity keeps a reference to this fragment, and this fragment keeps one to
        // MainActivity for billing. The cast requires the host activity to be a MainActivity.
        super.onResume();
        mainActivity = (MainActivity)getActivity();
        mainActivity.setMyWallPagerFragment(this);
    }

    /**
     * Refreshes the header from the global member without a network call, then fetches the counts
     * again. The adapter reports every page as POSITION_NONE, so notifyDataSetChanged makes the
     * pager remove and re-instantiate all pages.
     */
    public void fragmentReload() {
        Log.d("SOME_LOG", "MyWallPagerFragment/fragmentReload");
        mMember = AppController.globals.getMember();
        setMemberData();
        getCountData();
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.invalidate();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onPageScrolled");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPageSelected(int i) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onPageSelected");
        // Because getItemPosition returns POSITION_NONE, this notify makes the pager remove and
        // re-instantiate its pages on every page change. instantiateItem re-registers each of them
        // in the holder map.
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.invalidate();
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
        // Looks up page i's holder by key. instantiateItem puts every page into the map, whether
        // it was built by getItem or reattached.
        ScrollTabHolder currentHolder = scrollTabHolders.get(i);
        // Tells the new page how much of the header is still visible. For example, a 600 px header
        // translated by -200 px gives 400, so the page can scroll its list to line up under the
        // header.
        currentHolder.adjustScroll((int) (mWallHeader.getHeight() + ViewHelper.getTranslationY(mWallHeader)));
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onPageScrollStateChanged");
        Log.d("SOME_LOG", "MyWallPagerFragment/onPageScrollStateChanged/i : " + i);
    }

    /**
     * This fragment owns the header and has no list of its own to scroll, so the call is only
     * logged.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        Log.d("SOME_LOG", "MyWallPagerFragment/adjustScroll");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        Log.d("SOME_LOG", "MyWallPagerFragment/onScroll");
        // Only the page on screen moves the header. Scroll events from offscreen pages are
        // ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // The header moves up by the scroll distance until it reaches mMinHeaderTranslation.
            // For example, with a limit of -300, a scrollY of 120 gives -120 and a scrollY of 500
            // stops at -300.
            ViewHelper.setTranslationY(mWallHeader, Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    /**
     * Estimates how far the list has scrolled by treating every row as the height of the first
     * visible child. An empty list gives 0.
     */
    @SuppressWarnings("deprecation")
    public int getScrollY(AbsListView view) {
        Log.d("SOME_LOG", "MyWallPagerFragment/getScrollY");
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        // Past the first row, the header height is added as well. For example, position 2, top
        // -30, row height 100 and mHeaderHeight 500 give 30 + 200 + 500 = 730. At position 0 with
        // top -40 the result is just 40.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Limits value to the range [min, max]. For example, clamp(5, 0, 3) returns 3 and clamp(-1, 0,
     * 3) returns 0. If min is above max, min wins.
     */
    public static float clamp(float value, float min, float max) {
        Log.d("SOME_LOG", "MyWallPagerFragment/clamp");
        return Math.max(Math.min(value, max), min);
    }

    public int getActionBarHeight() {
        Log.d("SOME_LOG", "MyWallPagerFragment/getActionBarHeight");
        // Returns the cached value when it is non-zero. A resolved height of 0 is therefore looked
        // up again on every call.
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        // Above Honeycomb the platform's actionBarSize attribute is used. Older versions read the
        // app's own attribute of the same name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        } else {
            mActivity.getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
        }
        // Converts the resolved complex dimension into pixels for the current display metrics,
        // then caches the result.
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());

        return mActionBarHeight;
    }

    @SuppressWarnings("unused")
    private ImageView getActionBarIconView() {
        Log.d("SOME_LOG", "MyWallPagerFragment/getActionBarIconView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (ImageView) mActivity.findViewById(android.R.id.home);
        } else {
            return (ImageView) mActivity.findViewById(R.id.home);
        }
    }

    /**
     * Asks the server whether the review prompt applies. Only a "Y" answer, in any case, sets
     * PREF_VALUE_REVIEW_APP_VIEW. Other answers leave the preference unchanged, so it is never
     * cleared here.
     */
    private void getReviewWhether() {
        Log.d("SOME_LOG", "MyWallPagerFragment/getReviewWhether");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://api.wallchat.example/member/review", (JSONObject) null, new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {

                RESTResult restResult = Utils.getResponse(response);
                if (restResult.getSuccess() != null) {
                    if ("Y".equalsIgnoreCase(restResult.getSuccess())) {
                        AppController.coreLogic.setPref("PREF_VALUE_REVIEW_APP_VIEW", "Y");
                    }
                }
            }
        }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Reloads the member from the server, replaces the cached copy in both the database and
     * globals, and redraws the volt count and VIP icon. Any exception during parsing or drawing is
     * printed and skips the rest of the update.
     */
    private void getCountData() {
        Log.d("SOME_LOG", "MyWallPagerFragment/getCountData");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://api.wallchat.example/member/data", (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.d("SOME_LOG", "MyWallPagerFragment/getCountData/onResponse = " + response.toString());
                    RESTResult restResult = Utils.getResponse(response);
                    Gson gson = new Gson();
                    Member member = gson.fromJson(restResult.getResultObject().toString(), Member.class);

                    AppController.dbHelper.saveMember(member);
                    AppController.globals.setMember(member);
                    mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));
                    final RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.ad_layout_root);

                    String itemPremium = member.getItemPremium();
                    // A null premium flag leaves the VIP icon and its listener as they were. "Y"
                    // shows the VIP icon and removes the buy listener, and any other value shows
                    // the non-VIP icon and lets a tap open the purchase dialog.
                    if(itemPremium != null) {
                        if (itemPremium.equals("Y")) {
                            mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
                            mMemberVip.setOnClickListener(null);
                        } else {
                            mMemberVip.setImageResource(R.drawable.ic_status_member_vip_x);
                            mMemberVip.setOnClickListener(buyVipPremiumClickListener);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Reports a finished store purchase to the server. It reads the purchase sequence saved in
     * PREF_KEY_ITEM_BUY_SEQ when the buy request was accepted, so that request must have succeeded
     * first. It also dismisses vipTicketPurchaseDialog, which needs getItemData's response to have
     * arrived.
     */
    public void updateSuccess(String packageName, String itemName, String orderId, String token) {

        // Resets the resource locale to the app's chosen language before any strings are read.
        // This keeps the messages shown below in that language.
        Configuration loadConf = new Configuration();
        loadConf.locale = new Locale(AppController.coreLogic.getLanguage());
        getResources().updateConfiguration(loadConf, getResources().getDisplayMetrics());

        // Request body: the saved purchase sequence together with the order id, token, package
        // name and product id received by this method.
        JSONObject params = new JSONObject();
        try {
            params.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
            params.put("orderNo", orderId);
            params.put("purchaseToken", token);
            params.put("packageName", packageName);
            params.put("productId", itemName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.wallchat.example/item/buy/success", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                RESTResult restResult = Utils.getResponse(response);
                String success = restResult.getSuccess();

                // Only the exact string "true" counts as success here, unlike the buy request,
                // which accepts any non-null value. On success the member data is reloaded, which
                // also shows the success alert, and the purchase dialog closes. Otherwise a
                // failure alert is shown.
                if ("true".equals(success)) {
                    getMemberData();
                    vipTicketPurchaseDialog.dismiss();
                } else {
                    alert(getString(R.string.volt_code_buy_fail), mActivity);
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Shows the purchase dialog, which getItemData's response has to have created first.
     */
    public void buyVipPremium() {
        Log.d("SOME_LOG", "MyWallPagerFragment/buyVipPremium");

        vipTicketPurchaseDialog.show();
    }

    /**
     * Loads the item list and builds the VIP purchase dialog from it. Each response creates a new
     * dialog and replaces vipTicketPurchaseDialog.
     */
    private void getItemData() {
        Log.d("SOME_LOG", "MyWallPagerFragment/getItemData");
        JsonArrayRequest jsObjRequest = new JsonArrayRequest("https://api.wallchat.example/item/lists", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.v("HTTP", "body is " + response.toString());

                View dialogvipTicket = AppController.coreViews.getDialogVipTicket();
                vipTicketPurchaseDialog = new CustomDialog(getActivity(), dialogvipTicket);
                vipTicketPurchaseDialog.setCanceledOnTouchOutside(true);

                ImageButton vipTicketCloseButton = (ImageButton) dialogvipTicket.findViewById(R.id.dialog_vip_btn_close);
                vipTicketCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vipTicketPurchaseDialog.dismiss();
                    }
                });

                final LinearLayout purchaseItemLayout1 = (LinearLayout) dialogvipTicket.findViewById(R.id.dialog_vip_btn_purchase_wrap);
                final TextView purchaseItemText1 = (TextView) dialogvipTicket.findViewById(R.id.dialog_vip_txt_item1);
                final TextView purchaseItemText2 = (TextView) dialogvipTicket.findViewById(R.id.dialog_vip_txt_item2);
                final TextView purchaseItemText3 = (TextView) dialogvipTicket.findViewById(R.id.dialog_vip_txt_item3);
                final TextView purchaseItemText4 = (TextView) dialogvipTicket.findViewById(R.id.dialog_vip_txt_item4);

                final LinearLayout purchaseItemLayout1_1 = (LinearLayout) dialogvipTicket.findViewById(R.id.dialog_vip_layout_btn1);
                final LinearLayout purchaseItemLayout2_1 = (LinearLayout) dialogvipTicket.findViewById(R.id.dialog_vip_layout_btn2);
                final LinearLayout purchaseItemLayout3_1 = (LinearLayout) dialogvipTicket.findViewById(R.id.dialog_vip_layout_btn3);
                final LinearLayout purchaseItemLayout4_1 = (LinearLayout) dialogvipTicket.findViewById(R.id.dialog_vip_layout_btn4);

                // The device locale's language decides below whether the Korean price and name or
                // the USD price and English name are shown.
                final String language = mActivity.getResources().getConfiguration().locale.getLanguage();

                // Each item is parsed inside its own try, so one bad entry only prints its message
                // and the remaining items are still shown.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        final Item item = (new Gson()).fromJson(response.getJSONObject(i).toString(), Item.class);
                        if (item != null) {

                            // Only items of type 2 are placed in this dialog. All other types are
                            // skipped.
                            if (item.getItemType() == 2) {
                                String itemPeriod = "";

                                // Periods 1, 6, 12 and 0 map to their period strings. Any other
                                // period leaves an empty string in the label and in the analytics
                                // text.
                                if (item.getItemPeriod() == 1) {
                                    itemPeriod = getString(R.string.item_use_period_1);
                                } else if (item.getItemPeriod() == 6) {
                                    itemPeriod = getString(R.string.item_use_period_6);
                                } else if (item.getItemPeriod() == 12) {
                                    itemPeriod = getString(R.string.item_use_period_12);
                                } else if (item.getItemPeriod() == 0) {
                                    itemPeriod = getString(R.string.item_use_period_0);
                                }

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("item_seq", Utils.getKeyEnc(Integer.toString(item.getItemSeq())));
                                    params.put("item_code", item.getItemCode());
                                    params.put("item_qty", item.getItemQty());
                                    params.put("item_type", item.getItemType());
                                    params.put("item_period", item.getItemPeriod());
                                    params.put("mbr_seq", AppController.globals.getMember().getMbrSeq());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Analytics text sent when a buy request succeeds. For example, an
                                // item with English name "VIP" and period text P gives "click to a
                                // purchase P  VIP button".
                                final String eventString = "click to a purchase " + itemPeriod + "  " + item.getItemNameEn() + " button";

                                // Item sequences 5, 6, 7 and 8 fill slots one to four and buy
                                // "some.vip.1month", "some.vip.6month", "some.vip.1year" and
                                // "some.vip.forever" in that order. Other sequences are not shown.
                                if (item.getItemSeq() == 5) {
                                    // The price label is written only when both prices are
                                    // non-zero. Otherwise the slot keeps its layout text but can
                                    // still be tapped.
                                    if ((item.getPrcKrw() != 0) && (item.getPrcUsd() != 0)) {
                                        if ("ko".equalsIgnoreCase(language)) {
                                            purchaseItemText1.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemPeriod + " " + item.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemText1.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemPeriod + " " + item.getItemNameEn() + " Use");
                                        }
                                    }
                                    // A tap first asks the server to open a purchase for this item
                                    // sequence. The store purchase starts only after the server
                                    // answers.
                                    purchaseItemLayout1_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {

                                            JSONObject params = new JSONObject();
                                            try {
                                                params.put("itemSeq", item.getItemSeq());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.wallchat.example/item/buy/request", params, new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    Log.d("SOME_LOG", "MyWallPagerFragment/purchaseItemLayout1/URL_API_POST_ITEM_BUY_REQUEST/onResponse = " + response.toString());

                                                    RESTResult restResult = Utils.getResponse(response);
                                                    String success = restResult.getSuccess();
                                                    // A non-null success value is the server's purchase
                                                    // sequence, and it is saved for updateSuccess. A
                                                    // product already owned is consumed before purchase
                                                    // is called, so the same product can be bought
                                                    // again.
                                                    if (!Utils.isNull(success)) {
                                                        AppController.getInstance().sendEvent("shop" , "action:" + eventString  , "label:" + eventString);
                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", success);
                                                        BillingProcessor bp = mainActivity.getBp();
                                                        if(bp.isPurchased("some.vip.1month")) {
                                                            bp.consumePurchase("some.vip.1month");
                                                        }
                                                        bp.purchase(mainActivity, "some.vip.1month");
                                                    }
                                                }
                                            }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsObjRequest);
                                        }
                                    });
                                } else if (item.getItemSeq() == 6) {

                                    if ((item.getPrcKrw() != 0) && (item.getPrcUsd() != 0)) {
                                        if ("ko".equalsIgnoreCase(language)) {
                                            purchaseItemText2.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemPeriod + " " + item.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemText2.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemPeriod + " " + item.getItemNameEn() + " Use");
                                        }
                                    }
                                    // Same flow as slot one for item 6 and its six-month product
                                    // id.
                                    purchaseItemLayout2_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {

                                            JSONObject params = new JSONObject();
                                            try {
                                                params.put("itemSeq", item.getItemSeq());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.wallchat.example/item/buy/request", params, new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    Log.d("SOME_LOG", "MyWallPagerFragment/purchaseItemLayout2/URL_API_POST_ITEM_BUY_REQUEST/onResponse = " + response.toString());

                                                    RESTResult restResult = Utils.getResponse(response);
                                                    String success = restResult.getSuccess();
                                                    if (!Utils.isNull(success)) {
                                                        AppController.getInstance().sendEvent("shop" , "action:" + eventString  , "label:" + eventString);
                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", success);
                                                        BillingProcessor bp = mainActivity.getBp();
                                                        if(bp.isPurchased("some.vip.6month")) {
                                                            bp.consumePurchase("some.vip.6month");
                                                        }
                                                        bp.purchase(mainActivity, "some.vip.6month");
                                                    }
                                                }
                                            }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsObjRequest);

                                        }
                                    });

                                } else if (item.getItemSeq() == 7) {

                                    if ((item.getPrcKrw() != 0) && (item.getPrcUsd() != 0)) {
                                        if ("ko".equalsIgnoreCase(language)) {
                                            purchaseItemText3.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemPeriod + " " + item.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemText3.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemPeriod + " " + item.getItemNameEn() + " Use");
                                        }
                                    }
                                    // Same flow as slot one for item 7 and its one-year product
                                    // id.
                                    purchaseItemLayout3_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {

                                            JSONObject params = new JSONObject();
                                            try {
                                                params.put("itemSeq", item.getItemSeq());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.wallchat.example/item/buy/request", params, new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    Log.d("SOME_LOG", "MyWallPagerFragment/purchaseItemLayout3/URL_API_POST_ITEM_BUY_REQUEST/onResponse = " + response.toString());

                                                    RESTResult restResult = Utils.getResponse(response);
                                                    String success = restResult.getSuccess();
                                                    if (!Utils.isNull(success)) {
                                                        AppController.getInstance().sendEvent("shop" , "action:" + eventString  , "label:" + eventString);
                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", success);
                                                        BillingProcessor bp = mainActivity.getBp();
                                                        if(bp.isPurchased("some.vip.1year")) {
                                                            bp.consumePurchase("some.vip.1year");
                                                        }
                                                        bp.purchase(mainActivity, "some.vip.1year");
                                                    }
                                                }
                                            }, AppController.coreLogic.getErrorListener()) {
                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    return AppController.coreLogic.createBasicAuthHeader();
                                                }
                                            };
                                            AppController.getInstance().addToRequestQueue(jsObjRequest);
                                        }
                                    });

                                } else if (item.getItemSeq() == 8) {
                                    if ((item.getPrcKrw() != 0) && (item.getPrcUsd() != 0)) {
                                        if ("ko".equalsIgnoreCase(language)) {
                                            purchaseItemText4.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), language) + "/" + itemPeriod + " " + item.getItemNameKo() + " 이용");
                                        } else {
                                            purchaseItemText4.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), language) + "/" + itemPeriod + " " + item.getItemNameEn() + " Use");
                                        }
                                    }

                                    // Same flow as slot one for item 8 and its product id.
                                    purchaseItemLayout4_1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {

                                            JSONObject params = new JSONObject();
                                            try {
                                                params.put("itemSeq", item.getItemSeq());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.wallchat.example/item/buy/request", params, new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    Log.d("SOME_LOG", "MyWallPagerFragment/purchaseItemLayout4/URL_API_POST_ITEM_BUY_REQUEST/onResponse = " + response.toString());

                                                    RESTResult restResult = Utils.getResponse(response);
                                                    String success = restResult.getSuccess();
                                                    if (!Utils.isNull(success)) {
                                                        AppController.getInstance().sendEvent("shop" , "action:" + eventString  , "label:" + eventString);
                                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", success);
                                                        BillingProcessor bp = mainActivity.getBp();
                                                        if(bp.isPurchased("some.vip.forever")) {
                                                            bp.consumePurchase("some.vip.forever");
                                                        }
                                                        bp.purchase(mainActivity,"some.vip.forever");
                                                    }
                                                }
                                            }, AppController.coreLogic.getErrorListener()) {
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
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }

            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Fetches the same member data as getCountData, and also redraws the shop screen's VIP
     * remaining-time views and the ad layout in the host activity. It ends with the purchase
     * success alert.
     */
    private void getMemberData() {

        Log.d("SOME_LOG", "MyWallPagerFragment/getMemberData");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://api.wallchat.example/member/data", (JSONObject) null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.d("SOME_LOG", "MyWallPagerFragment/getMemberData/onResponse = " + response.toString());
                    RESTResult restResult = Utils.getResponse(response);

                    Gson gson = new Gson();
                    Member member = gson.fromJson(restResult.getResultObject().toString(), Member.class);

                    AppController.dbHelper.saveMember(member);
                    AppController.globals.setMember(member);

                    mMemberVoltCount.setText(Integer.toString(member.getVoltCount()));

                    // These views belong to the activity, not to this fragment's layout. If one is
                    // missing, the exception is caught below, which skips the remaining steps and
                    // the alert.
                    final ImageView storeImgVipRemainTime = (ImageView) getActivity().findViewById(R.id.store_img_vip_remain_time);
                    final TextView storeTxtVipRemainTime = (TextView) getActivity().findViewById(R.id.store_txt_vip_remain_time);

                    final RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.ad_layout_root);
                    String itemPremium = member.getItemPremium();

                    if (itemPremium != null) {
                        if (itemPremium.equals("Y")) {
                            mMemberVip.setImageResource(R.drawable.ic_status_member_vip_o);
                            mMemberVip.setOnClickListener(null);
                            storeImgVipRemainTime.setImageResource(R.drawable.ic_status_member_vip_o_remain_time);

                            // Above 999 days the "max" string is shown. Otherwise the count is
                            // written as "D-" plus the days, so 30 gives "D-30".
                            if (member.getItemPremiumDday() > 999){
                                storeTxtVipRemainTime.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_max));
                            } else {
                                storeTxtVipRemainTime.setText("D-" + member.getItemPremiumDday());
                            }
                            // The ad layout is hidden for premium members and shown again for
                            // everyone else.
                            layout.setVisibility(View.GONE);

                        } else {
                            mMemberVip.setImageResource(R.drawable.ic_status_member_vip_x);
                            mMemberVip.setOnClickListener(buyVipPremiumClickListener);
                            storeImgVipRemainTime.setImageResource(R.drawable.ic_status_member_vip_x_remain_time);
                            storeTxtVipRemainTime.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_default));
                            layout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Shown after every reply that parses without error, including one with a null
                    // premium flag.
                    alert(getString(R.string.volt_code_buy_success), mActivity);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SOME_LOG", "onErrorResponse = " + error.toString());
                VolleyLog.d("SOME_LOG", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Lights the age button when the saved age list holds at least one entry. For example, "1,3"
     * splits into two entries and selects the button. A value that Utils.isNull treats as null
     * clears it.
     */
    private void setAgeButtonStatus() {
        Log.d("SOME_LOG", "MyWallPagerFragment/setAgeButtonStatus");
        String agePreference = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE");

        if (!Utils.isNull(agePreference)) {
            // String.split drops trailing empty strings, so a value made only of commas yields an
            // empty array and leaves the button off.
            String[] ageArray = agePreference.split(",");
            if (ageArray != null && ageArray.length > 0) {
                mAgeSearchButton.setSelected(true);
            } else {
                mAgeSearchButton.setSelected(false);
            }
        } else {
            mAgeSearchButton.setSelected(false);
        }
    }

    /**
     * Supplies the three wall pages and their tab icons. It records each page in a position-keyed
     * map so that onPageSelected can find the holder for a position.
     */
    public class PagerAdapter extends FragmentPagerAdapter implements MyWallPagerSlidingTabStrip.IconTabProvider {

        /**
         * Strings are resolved when the adapter is built, so the fragment must be attached to an
         * activity at that point.
         */
        private final String[] TITLES = {getString(R.string.btn_people_photo), getString(R.string.btn_people_feed),
                getString(R.string.btn_people_info)
        };

        private final int[] ICONS = new int[] {
                R.drawable.my_page_m1_off,
                R.drawable.my_page_m2_off,
                R.drawable.my_page_m4_off
        };

        /**
         * Scroll listener handed to every page created or reattached. While it is null, pages get
         * no listener.
         */
        private ScrollTabHolder mListener;
        /**
         * Maps each page position to its page fragment. getItem and instantiateItem write to it,
         * and onPageSelected reads it.
         */
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

        public PagerAdapter(AppCompatActivity activity) {
            super(activity.getSupportFragmentManager());
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        @Override
        public int getCount() {
            // The page count follows the icon array, so adding a page requires an icon for it.
            return ICONS.length;
        }

        @Override
        public Fragment getItem(int i) {
            Log.d("SOME_LOG", "MyWallPagerFragment/getItem/pisition : " + i);

            ScrollTabHolderFragment fragment;
            if (i == 0) {
                fragment = (ScrollTabHolderFragment) WallPhotoListFragment.newInstance(i, mMember.getMbrSeq());
            } else if (i == 1) {
                fragment = (ScrollTabHolderFragment) WallFeedListFragment.newInstance(i, mMember.getMbrSeq());
            } else {
                fragment = (ScrollTabHolderFragment) WallNotificationFragment.newInstance(i, mMember.getMbrSeq());
            }

            // Registers the new page under its position and passes it the scroll listener when one
            // is set.
            mScrollTabHolders.put(i, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Reattached pages skip getItem, so they are registered here as well.
            if (item instanceof ScrollTabHolderFragment) {
                ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) item;
                mScrollTabHolders.put(position, fragment);
                if (mListener != null) {
                    fragment.setScrollTabHolder(mListener);
                }
            }
            return item;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }

        @Override
        public int getPageIconResId(int position) {

            // Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
            return ICONS[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so each notifyDataSetChanged call makes the pager
            // rebuild or reattach all of its pages.
            return POSITION_NONE;
        }

    }

}
