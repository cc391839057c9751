/*
 * Shows one member's profile wall: a header that collapses as the user scrolls, above three
 * swipeable tab fragments, plus chat, share and favorite actions. onCreate reads the member from
 * the launching intent's extras, fills the header from it, loads the avatar and presence images
 * through the shared Volley ImageLoader, and starts the link-shortening task. PagerAdapter builds
 * the tab fragments, records each one in a map keyed by position, and hands each one this activity
 * as its ScrollTabHolder. The fragments report list scrolling back through onScroll, which slides
 * the header up, and onPageSelected tells a newly shown tab how much header is still visible. The
 * chat button first asks the server whether a conversation exists, and only if it does not, it
 * opens a dialog that spends volts through consumeChatVolt.
 */
package com.ralbetor.rdchat.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flavienlaurent.notboringactionbar.KenBurnsSupportView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.WallFeedListFragment;
import com.ralbetor.rdchat.fragments.WallHashtagViewFragment;
import com.ralbetor.rdchat.fragments.WallPhotoListFragment;
import com.ralbetor.rdchat.models.People;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.PagerSlidingTabStrip;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;
import com.ralbetor.rdchat.view.ScrollTabHolder;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;
import com.nineoldandroids.view.ViewHelper;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ScrollTabHolder for every tab fragment and as the tab strip's page listener, so
 * the header position is driven from here rather than from the fragments.
 */
public class WallPagerActivity extends AppCompatActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener {
    /**
     * Field initializer, so the shared loader and its cache come from the AppController singleton
     * when the activity is constructed.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private View mWallHeader;
    private KenBurnsSupportView mWallHeaderBackground;
    private PagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Taken from the PARAM_MEMBER_SEQ extra and stays 0 without extras; it is passed to every tab
     * fragment and to the favorite request, while chat and share use mPeople.getMbrSeq() instead.
     */
    private int mPeopleSeq;
    private People mPeople;
    /**
     * The header may slide up by at most min_header_height pixels; for example, a value of 100 px
     * gives a translation floor of -100.
     */
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    private int mMinHeaderTranslation;
    /**
     * Cached pixel height, where 0 means not yet computed; mTypedValue is reused as the scratch
     * target for theme lookups.
     */
    private int mActionBarHeight;
    private TypedValue mTypedValue = new TypedValue();
    private ViewPager mViewPager;
    private CircularImageView mImageView;
    private TextView mNicknameTextView;
    private TextView mIntroduceTextView;
    private TextView mLocationTextView;
    private ToggleButton mFavoriteToggleButton;
    private ImageView mChatButton;
    private ImageView mTossButton;
    /**
     * Kept in fields so that inner click listeners and the consume response can dismiss the dialog
     * they belong to.
     */
    private CustomDialog customDialog;
    private CustomDialog voltUseFailDialog;
    /**
     * Text appended to the share message: the long profile link at first, later whatever the
     * shortening task returns.
     */
    private String googl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "WallPagerActivity/onCreate");

        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Negative because the header moves upward, and it is the lower bound applied in onScroll.
        mMinHeaderTranslation = -mMinHeaderHeight;

        setContentView(R.layout.activity_wall_pager);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View customTitle = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(customTitle);
        // After setCustomView the title view sits inside the support Toolbar, so zeroing that
        // Toolbar's content insets lets the title start at the very left edge.
        Toolbar parent = (Toolbar) customTitle.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // Set again with MATCH_PARENT params so the custom title fills the whole bar, not just its
        // wrapped size.
        actionBar.setCustomView(customTitle , new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            mPeopleSeq = bundle.getInt("PARAM_MEMBER_SEQ");
            // mPeople is used below without a further check, so the launching intent has to carry
            // PARAM_PEOPLE.
            mPeople = (People)bundle.get("PARAM_PEOPLE");
        }

        LinearLayout rlTitleBack = (LinearLayout) customTitle.findViewById(R.id.custom_title_back);
        rlTitleBack.setOnClickListener(ivTitleBackOnClickListener);

        TextView tvTitle = (TextView) customTitle.findViewById(R.id.tv_custom_title_left);
        // The action bar title and the header nickname both show getNinm().
        tvTitle.setText(mPeople.getNinm());

        mWallHeader = findViewById(R.id.wall_header);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With only three pages, a limit of 3 keeps every tab fragment alive, so their holders
        // stay in the map and each list keeps its scroll position across tab switches.
        mViewPager.setOffscreenPageLimit(3);
        mPagerAdapter = new PagerAdapter(this);
        // The listener is set before setAdapter so that fragments created during the pager's first
        // layout already receive it.
        mPagerAdapter.setTabHolderScrollingContent(this);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // The page-change listener goes to the tab strip, which wraps the pager, rather than to
        // the pager itself.
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        mImageView = (CircularImageView) findViewById(R.id.wall_image_view);
        mNicknameTextView = (TextView) findViewById(R.id.wall_nickname_textview);
        mIntroduceTextView = (TextView) findViewById(R.id.wall_introduce_textview);
        mLocationTextView = (TextView)findViewById(R.id.wall_location_textview);
        mFavoriteToggleButton = (ToggleButton) findViewById(R.id.wall_favorite_button);
        // Hidden, yet its checked state and click listener are still set further down.
        mFavoriteToggleButton.setVisibility( View.GONE );
        mChatButton = (ImageView) findViewById(R.id.wall_chat_button);
        mTossButton = (ImageView) findViewById(R.id.wall_toss_button);

        // Main image
        imageLoader.get( "https://app.example/files/profile/" + mPeople.getImg(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse first with a null bitmap when the
                    // image is not cached and again once it loads, so only a real bitmap replaces
                    // the avatar.
                    if (response.getBitmap() != null) {
                        RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
                        mImageView.setImageDrawable(avatar);
                    }
            }

            // Errors are ignored, so the avatar keeps whatever the layout shows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Only the codes "F" and "M" recolor the border; any other value leaves the layout's
        // default color.
        if( "F".equals( mPeople.getGender() ) ) {
            mImageView.setBorderColor(getResources().getColor(R.color.gender_f));
        } else if( "M".equals( mPeople.getGender() ) ) {
            mImageView.setBorderColor(getResources().getColor(R.color.gender_m));
        }
        // The button is only ever checked here, never unchecked, so anything other than "Y" keeps
        // the layout default.
        if( "Y".equals( mPeople.getFavoriteYn() ) ) {
            mFavoriteToggleButton.setChecked( true );
        }

        mNicknameTextView.setText(mPeople.getNinm());
        mIntroduceTextView.setText(mPeople.getIntd());
        // Produces "city, country / age"; for example, city A, country B and age 25 give "A, B /
        // 25".
        mLocationTextView.setText(mPeople.getCityCdNm() + ", " + mPeople.getCtryCdNm() + " / " + mPeople.getAge());

        String presenceUrl;
        // Picks one of two status images, which is then drawn at its intrinsic size to the left of
        // the nickname text.
        if( mPeople.isPresence() ) {
            presenceUrl = "https://app.example/files/openfire/online.png";
        } else {
            presenceUrl = "https://app.example/files/openfire/offline.png";
        }

        imageLoader.get( presenceUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
                    mNicknameTextView.setCompoundDrawablesWithIntrinsicBounds(avatar, null, null, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        String longUrl = "https://app.example/share/people.do?seq=" + mPeople.getMbrSeq();
        // The toss button shares the long link until the task answers with the short one.
        googl = longUrl;
        // Overrides only onPostExecute, which AsyncTask runs on the main thread, so googl is
        // replaced on the same thread where the toss button reads it.
        new Utils.GooglTask() {
            @Override
            protected void onPostExecute(String shortUrl) {
                googl = shortUrl;
            }
        }.execute(longUrl);

        // On one's own wall the chat button is hidden, judged by comparing against the logged-in
        // member's sequence.
        if (mPeople.getMbrSeq() == AppController.coreLogic.getMemberSeq()) {
                mChatButton.setVisibility(View.GONE);
        }

        // These listeners are field initializers, which run before onCreate, so they are already
        // set when attached here.
        mChatButton.setOnClickListener(chatButtonOnClickListener);
        mTossButton.setOnClickListener(tossButtonOnClickListener);
        mFavoriteToggleButton.setOnClickListener(favoriteToggleButtonOnClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop, so visible time is measured
        // per activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only closes this screen; no result is returned.
            finish();
        }
    };

    View.OnClickListener chatButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppController.getInstance().sendEvent("chat", "action:click to a chat button", "label:click to a chat button");
            // 쪽지 or 말톡 체크하고 화면 이동
            String EXIST_MESSAGE_URL = "https://api.app.example/member/chat/exist/{0,number,#}";
            // The {0,number,#} pattern prints the sequence without grouping separators; for
            // example, 12345 becomes "12345" rather than "12,345".
            final String url = MessageFormat.format(EXIST_MESSAGE_URL, mPeople.getMbrSeq());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            RESTResult restResult = Utils.getResponse(response);
                            // The location is saved before branching, so it is stored whichever
                            // way the existence check turns out.
                            AppController.dbHelper.saveLocation( mPeople.getMbrSeq(), mPeople.getCtryCd() );
                            // Success arrives as the string "true"; any other value means no
                            // conversation exists yet and leads to the volt-spending dialog.
                            if (restResult.getSuccess().equals("true")) {
                                // 대화 화면으로 바로 보낸다.
                                IFConversationActivity.moveToChat(WallPagerActivity.this);
                                AppController.getInstance().sendEvent("chat", "action:chat request completion", "label:chat request completion");
                            } else {
                                getDialogChatRequest();
                            }
                        }
                    }, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request in this class sends the same Basic auth headers from
                    // coreLogic.
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    };

    /**
     * Shared by the chat-existence and volt-consume requests; on either failure it only shows a
     * short toast and changes no state.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Toast.makeText(WallPagerActivity.this.getApplicationContext(), "Failure Chat", Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener tossButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TITLE, "MURANO");
            // The message is the profile text plus googl, which is the long link or the shortened
            // one, depending on whether the task has finished.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.toss_msg_profile) + " " + googl );
            shareIntent.setType("text/plain");
            // A chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.toss_to)));
        }
    };

    View.OnClickListener favoriteToggleButtonOnClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject params = new JSONObject();
            try {
                // Uses mPeopleSeq from the intent extra, not mPeople.getMbrSeq().
                params.put("peopleSeq", mPeopleSeq );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.app.example/people/favorite", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            RESTResult restResult = Utils.getResponse(response);
                            // Here success is compared against "1", not "true". Because the toggle
                            // follows the server's answer, the state the user tapped is
                            // overwritten either way.
                            if ("1".equals(restResult.getSuccess())) {
                                mFavoriteToggleButton.setChecked(true);
                            } else {
                                mFavoriteToggleButton.setChecked(false);
                            }
                        }

                    }, AppController.coreLogic.getErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    };

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Looks up the page's holder by key. instantiateItem puts every page into the map, whether
        // it was built by getItem or reattached.
        ScrollTabHolder currentHolder = mPagerAdapter.getScrollTabHolders().get(position);
        // Passes the visible header height; for example, a 600 px header translated by -100 gives
        // 500.
        currentHolder.adjustScroll((int) (mWallHeader.getHeight() + ViewHelper.getTranslationY(mWallHeader)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the page on screen may move the header; scroll reports from offscreen pages are
        // ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // Clamped by Math.max: scrollY 250 with a floor of -100 gives -100, while scrollY 40
            // gives -40.
            ViewHelper.setTranslationY(mWallHeader, Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    /**
     * Estimates the list's pixel scroll from its first visible child, assuming every row is as
     * tall as that child.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // An empty list counts as unscrolled, which puts the header back fully in view.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        // Example: first visible position 2, top -30, row height 200 and header height 600 give 30
        // + 400 + 600 = 1030.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }


    /**
     * Bounds value to [min, max]; for example, clamp(5, 0, 3) returns 3 and clamp(-1, 0, 3)
     * returns 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min (value, max), min);
    }

    /**
     * An inner class, so it can read getString and mPeopleSeq from the activity; because of that,
     * it has to be created once the activity has its resources, as onCreate does.
     */
    public class PagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        /**
         * TITLES and ICONS are parallel arrays indexed by page position, and getCount takes their
         * size from ICONS, which gives three pages.
         */
        private final String[] TITLES = { getString(R.string.btn_people_photo), getString(R.string.btn_people_feed), getString(R.string.btn_people_info) };
        private final int[] ICONS = {R.drawable.my_page_m1_off, R.drawable.my_page_m2_off, R.drawable.my_page_m3_off};
        private ScrollTabHolder mListener;
        /**
         * Maps page position to holder; filled both by getItem and instantiateItem and read by
         * onPageSelected.
         */
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

        public PagerAdapter(AppCompatActivity activity) {
            super(activity.getSupportFragmentManager());
        }

        public PagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Stored here and applied to each fragment when it is created or reattached, so it must be
         * set before the pager first lays out.
         */
        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = null;
            if( position == 0 ) {
                fragment = (ScrollTabHolderFragment) WallPhotoListFragment.newInstance(position, mPeopleSeq);
            } else if( position == 1 ) {
                fragment = (ScrollTabHolderFragment) WallFeedListFragment.newInstance(position, mPeopleSeq);
            } else {
                fragment = (ScrollTabHolderFragment) WallHashtagViewFragment.newInstance(position, mPeopleSeq);
            }
            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns a fragment already held by the FragmentManager under
            // this page's tag, and calls getItem only when none is found.
            Object item = super.instantiateItem(container, position);
            // Reattached pages skip getItem, so they are registered here as well.
            if (item instanceof ScrollTabHolderFragment) {
                ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) item;
                // Registering a page twice just overwrites the same key, so a page that also went
                // through getItem stays consistent.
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
            return ICONS[position];
        }
    }

    /**
     * Computed once and then cached; a stored 0 means not yet computed, so the theme lookup is
     * repeated until it yields a nonzero size.
     */
    public int getActionBarHeight() {
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        // Newer platforms resolve the platform actionBarSize attribute, older ones the app's own
        // attribute. The result is converted from a complex dimension to pixels using the display
        // metrics.
        if( Build.VERSION.SDK_INT > 11 ) {
            getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        } else {
            getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
        }
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());

        return mActionBarHeight;
    }

    /**
     * Returns the home icon view by the platform id on API 11 and later, and by the app id
     * otherwise.
     */
    private ImageView getActionBarIconView() {
        if (Build.VERSION.SDK_INT >= 11) {
            return (ImageView) findViewById(android.R.id.home);
        }

        return (ImageView) findViewById(R.id.home);
    }

    private void getDialogChatRequest() {
        String resource = getString(R.string.dialog_volt_use_chat_title);
        String title = MessageFormat.format( resource, mPeople.getNinm() );
        String chatVoltMsg = getString( R.string.dialog_volt_use_chat_message );
        // The message is filled with the cost from volt record 111 and the member's current
        // balance.
        String msg = MessageFormat.format( chatVoltMsg, AppController.dbHelper.loadVoltData(111).getVoltQty(), AppController.globals.getMember().getVoltCount() );

        customDialog = new CustomDialog( this, title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance and cost are read again at click time, not when the dialog is built. For
                // example, balance 3 and cost 5 lead to the failure dialog, while balance 5 and
                // cost 5 pass, because only a strictly smaller balance fails.
                int voltCnt = AppController.globals.getMember().getVoltCount();
                int requestVoltCnt = AppController.dbHelper.loadVoltData(111).getVoltQty();
                if( voltCnt < requestVoltCnt) {
                    customDialog.dismiss();
                    getDialogChatVoltUseFail();
                    AppController.getInstance().sendEvent("chat", "action:chat request failed - bolt shortage", "label:action:chat request failed - bolt shortage");
                } else {
                    // The chat dialog stays open here; consumeChatVolt dismisses it only after the
                    // server reports success.
                    consumeChatVolt(requestVoltCnt);
                }
            }

        }, getString(R.string.dialog_button_chat_request), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        } );

        customDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        customDialog.show();
    }

    /**
     * Offers the shop when volts are short: the first button opens SettingShopActivity and then
     * closes the dialog, and the second only closes it.
     */
    private void getDialogChatVoltUseFail() {
        String title = getString( R.string.dialog_volt_use_fail_title );
        // The message shows the member's current volt balance.
        String msg = MessageFormat.format( getString( R.string.dialog_volt_use_fail_message), AppController.globals.getMember().getVoltCount() );
        voltUseFailDialog = new CustomDialog( WallPagerActivity.this, title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallPagerActivity.this, SettingShopActivity.class);
                startActivity(intent);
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
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        voltUseFailDialog.show();
    }

    /**
     * Posts the volt code, quantity and memo, all taken from the same volt record 111, with the
     * quantity checked in the dialog.
     */
    private void consumeChatVolt( final int requestVoltCnt ) {
        JSONObject params = new JSONObject();
        try {
            params.put("voltCd", AppController.dbHelper.loadVoltData(111).getVoltCd());
            params.put("qty", requestVoltCnt );
            params.put("memo", AppController.dbHelper.loadVoltData(111).getTitl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/volts/consume", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult restResult = Utils.getResponse(response);
                        // Only the string "true" opens the chat and closes the request dialog; any
                        // other value leaves the dialog open with no feedback, and network errors
                        // go to the shared toast listener.
                        if( restResult.getSuccess().equals("true") ) {
                            IFConversationActivity.moveToChat(WallPagerActivity.this);
                            customDialog.dismiss();
                            AppController.getInstance().sendEvent("chat", "action:chat request completion", "label:chat request completion");
                        }

                    }
                }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
