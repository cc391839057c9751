/*
 * Keeps a list of ProfileImage records for the SettingActivity pager and backs each page with a
 * fragment that receives mListener, through which that page reports set-default, delete and update
 * actions. Set-default and delete send authenticated Volley requests keyed by the image's bbs
 * sequence and, on success, change mDataList and call notifyDataSetChanged. Because
 * getItemPosition reports every page as gone, the pager then rebuilds all pages from the new list.
 * Scroll callbacks reach page layouts through the fragments recorded between instantiateItem and
 * destroyItem. onPageSelected stores lastPage so later scrolls know the swipe direction.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Dialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.SettingActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.SettingProfileItemFragment;
import com.ralbetor.rdchat.interfaces.SettingProfileImageItemListener;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.ProfileImage;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;
import com.ralbetor.rdchat.view.SettingProfileImageLinearLayout;
import com.nineoldandroids.view.ViewHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pager adapter that shows one SettingProfileItemFragment per ProfileImage. It also acts as its
 * own page change listener, fading the pages around the current one while scrolling. Page views
 * are looked up through the fragments held per position from instantiateItem, not kept from getItem.
 */
public class SettingProfileItemPagerActivityAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every adapter instance shares these values. With minDegree at 0, each rotation
     * set in onPageScrolled works out to 0 degrees and only the alpha fade shows.
     */
    private static float minDegree = 0.0f;
    private static float minAlpha = 0.3f;
    private static float maxAlpha = 1.0f;
    /**
     * Set by onPageSelected: true when the newly selected page is at or after lastPage.
     * onPageScrolled reads it to pick a rotation branch.
     */
    private boolean swipedLeft = false;
    /**
     * Index of the last selected page. The list constructor seeds it with the list size, one past
     * the last index, so the first selection counts as a backward swipe: with 3 images, selecting
     * page 1 tests 3 <= 1, which is false.
     */
    private int lastPage = 0;

    /**
     * Layouts of the current page and of the pages one and two either side, refreshed on each
     * scroll. Any of them is null when its page is not held or has no view.
     */
    private SettingProfileImageLinearLayout cur = null;
    private SettingProfileImageLinearLayout next = null;
    private SettingProfileImageLinearLayout prev = null;
    private SettingProfileImageLinearLayout prevprev = null;
    private SettingProfileImageLinearLayout nextnext = null;

    /**
     * Backing data for getCount and getItem; setData replaces it and a successful delete shrinks
     * it.
     */
    private List<ProfileImage> mDataList = new ArrayList<ProfileImage>();

    /**
     * Volley image loader from the application singleton, used by onUpdate to fetch the new
     * picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private FragmentManager fm;
    /**
     * Fragments by page position, added in instantiateItem and removed in destroyItem, so it holds
     * only pages currently attached to the pager.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    /**
     * Activity that owns the pager; its pager field supplies the id for getFragmentTag and is
     * moved to the new default page after onSetDefault.
     */
    private SettingActivity context;

    private Dialog mLoadingDialog;

    public SettingProfileItemPagerActivityAdapter(SettingActivity context, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.context = context;
        // The loading dialog is created once here and reused by every request that mListener
        // starts.
        mLoadingDialog = AppController.coreViews.getProgressDialog(context);
    }

    /**
     * Keeps the caller's list reference as is, so removals made by onDelete are seen by the caller
     * too.
     */
    public SettingProfileItemPagerActivityAdapter(SettingActivity context, FragmentManager fm, List<ProfileImage> mDataList) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.mDataList = mDataList;
        this.lastPage = mDataList.size();
        mLoadingDialog = AppController.coreViews.getProgressDialog(context);
    }

    public static float getMinDegree() {
        return minDegree;
    }

    public static float getMinAlpha() {
        return minAlpha;
    }

    public static float getMaxAlpha() {
        return maxAlpha;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount, or the list lookup throws.
        ProfileImage profileImage = mDataList.get(position);

        // Every fragment gets the same mListener, so an action on any page comes back here with
        // that page's position.
        Fragment f = SettingProfileItemFragment.newInstance(context, position, profileImage, mListener);

        // The fragment created above is recorded only by instantiateItem after this returns, so
        // these lookups find only pages already held and may all be null.
        cur = getRootView(position);
        next = getRootView(position + 1);
        prev = getRootView(position - 1);

        return f;
    }

    @Override
    public int getCount() {

        return mDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class either restores a saved fragment or calls getItem; either way the result
        // is recorded so getRootView can reach its view.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base class removes the fragment, so scroll handling
        // stops finding the destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged afterwards, as resetData
     * does.
     */
    public void setData(List<ProfileImage> mDataList) {
        this.mDataList = mDataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Fade and rotate the pages around the current one
        if (positionOffset >= 0 && positionOffset <= 1) {
            // Squaring eases the fade: an offset of 0.6 becomes 0.36, giving cur alpha 1.0 - 0.18
            // = 0.82 and next alpha 0.3 + 0.18 = 0.48. At offset 0 cur is opaque and its
            // neighbours sit at 0.3.
            positionOffset = positionOffset*positionOffset;
            cur = getRootView(position);
            next = getRootView(position + 1);
            prev = getRootView(position - 1);
            nextnext = getRootView(position + 2);
            // Pages two away are pinned at minAlpha, so a page coming into view starts from the
            // same dim level.
            prevprev = getRootView(position - 2);

            if (cur != null) {
                ViewHelper.setAlpha(cur, maxAlpha - positionOffset * 0.5f);
            }
            if (next != null) {
                ViewHelper.setAlpha(next, minAlpha + positionOffset * 0.5f);
            }
            if (prev != null) {
                ViewHelper.setAlpha(prev, minAlpha + 0.5f * positionOffset);
            }
            if (nextnext != null) {
                ViewHelper.setAlpha(nextnext, minAlpha);
                ViewHelper.setRotationY(nextnext, -minDegree);
            }
            if (prevprev != null) {
                ViewHelper.setAlpha(prevprev, minAlpha);
                ViewHelper.setRotationY(prevprev, minDegree);
            }

            if (cur != null) {
                ViewHelper.setRotationY(cur, 0);
                // Raising the current page keeps it drawn above its fading neighbours.
                cur.bringToFront();
            }
            if (next != null) ViewHelper.setRotationY(next, -minDegree);
            if (prev != null) ViewHelper.setRotationY(prev, minDegree);
            // Both branches turn next from -minDegree toward 0 and cur from 0 toward minDegree as
            // the squared offset grows from 0 to 1.
            if (swipedLeft) {
                if (next != null) {
                    ViewHelper.setRotationY(next, -minDegree + minDegree * positionOffset);
                }
                if (cur != null) {
                    ViewHelper.setRotationY(cur, 0 + minDegree * positionOffset);
                }
            } else {
                if (next != null) {
                    ViewHelper.setRotationY(next, -minDegree + minDegree * positionOffset);
                }
                if (cur != null) {
                    ViewHelper.setRotationY(cur, 0 + minDegree * positionOffset);
                }
            }
        }

        // Once squared, the offset reaches 1 only when the pager reported exactly 1. In that case
        // the last looked-up current layout is put back to full opacity.
        if (positionOffset >= 1f) ViewHelper.setAlpha(cur, maxAlpha);

    }

    @Override
    public void onPageSelected(int position) {

        // An equal position also counts as a left swipe, so reselecting the same page leaves
        // swipedLeft true.
        if (lastPage <= position) {
            swipedLeft = true;

        } else if (lastPage > position) {
            swipedLeft = false;

        }
        lastPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the profile image layout of page i. It returns null when no fragment is held for that page,
     * the fragment has no view yet, or any lookup step throws, so callers must null-check.
     */
    private SettingProfileImageLinearLayout getRootView(int i) {
        try {
            String tag = getFragmentTag(i);

            Fragment frag = registeredFragments.get(i);

            // Indices below 0 or past the end, which onPageScrolled passes for the outer pages,
            // have no entry, so frag is null there.
            View v = frag.getView();

            SettingProfileImageLinearLayout obj = (SettingProfileImageLinearLayout) v.findViewById(R.id.setting_profile_image_layout);
            if (obj != null) {
                return obj;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private String getFragmentTag(int pos) {

        // Produces "android:switcher:<pager id>:<pos>"; for example, id 7 and position 2 give
        // "android:switcher:7:2".
        String tag = "android:switcher:" + context.pager.getId() + ":" + pos;

        return tag;
    }

    //기본 이미지 설정했을때 사용
    private void resetData(int position) {

        // The new list holds the same ProfileImage objects in the same order, so the flag changes
        // also apply to the shared instances.
        List<ProfileImage> list = new ArrayList<>();
        Member m = AppController.globals.getMember();

        for (int i = 0; i < mDataList.size(); i++) {
            ProfileImage f = mDataList.get(i);
            // Every item is cleared first. When position is in range, exactly one item ends with
            // flag 1, and its image is copied into the global Member.
            f.setDefaultImage(0);
            if (i == position) {
                m.setImg(f.getImg());
                AppController.globals.setMember(m);
                f.setDefaultImage(1);
            }
            list.add(i, f);
        }

        setData(list);

        // Since getItemPosition returns POSITION_NONE, every page is dropped and recreated so each
        // fragment shows its new default flag.
        notifyDataSetChanged();

    }


    /**
     * Its position arguments are indices into mDataList at the moment the page fires the action.
     */
    SettingProfileImageItemListener mListener = new SettingProfileImageItemListener() {
        @Override
        public void onSetDefault(final int position, final CustomDialog customDialog) {

            ProfileImage profileImage = mDataList.get(position);

            onLoadingShow();

            // The {0,number,#} pattern prints the sequence without grouping separators, so 12345
            // becomes "12345" rather than "12,345".
            String url = MessageFormat.format("https://api.sample-profile.example/member/profile/default/{0,number,#}", profileImage.getBbsSeq());

            JSONObject obj = new JSONObject();

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.PUT, url, obj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject arg0) {

                            Log.d("SOME_LOG", "onSetDefault onResponse arg0 = " + arg0.toString());

                            // Runs only after the server accepts the change, so the local flags
                            // and the global Member follow the server state.
                            resetData(position);

                            // Rebuilding the pages can move the pager, so it is set back to the
                            // page that was just made default.
                            context.pager.setCurrentItem(position);

                            onLoadingHide();
                            customDialog.dismiss();
                        }
                    }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request from this listener sends the basic auth headers built by
                    // coreLogic.
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            AppController.getInstance().addToRequestQueue(jsonReq);
        }

        @Override
        public void onDelete(final int position, final CustomDialog customDialog) {

            ProfileImage profileImage = mDataList.get(position);

            // A default image (flag 1) is never deleted: no request is sent and the dialog stays
            // open.
            if (profileImage.getDefaultImage() == 1) {

                // 기본이미지 삭제 할수 없도록...

            } else {

                onLoadingShow();

                String url = MessageFormat.format("https://api.sample-profile.example/member/profile/{0,number,#}", profileImage.getBbsSeq());

                JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.DELETE, url,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject arg0) {

                                Log.d("SOME_LOG", "onDelete onResponse arg0 = " + arg0.toString());

                                // Removes by the index captured when the action fired; the list
                                // must not change order while the request is pending.
                                mDataList.remove(position);
                                // All pages are rebuilt, so later pages shift down: after deleting
                                // page 1 of 3, the old page 2 shows at position 1.
                                notifyDataSetChanged();

                                customDialog.dismiss();

                                onLoadingHide();
                            }
                        }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };

                AppController.getInstance().addToRequestQueue(jsonReq);

            }
        }

        @Override
        public void onUpdate(final int position, LinearLayout layout) {


            ProfileImage profileImage = mDataList.get(position);

            onLoadingShow();

            // The picture is set directly on the page's own view, so the pager does not need to be
            // rebuilt.
            final CircularImageView ivProfileImage = (CircularImageView) layout.findViewById(R.id.setting_profile_image);

            Log.d("SOME_LOG", "SettingProfileItemPagerActivityAdapter/imageLoader : " + "https://sample-profile.example/files/profile/" + profileImage.getImg());
            // Volley's ImageLoader answers once right away, with a cached bitmap or null, and
            // again when the download ends. The null check skips the empty answer.
            imageLoader.get("https://sample-profile.example/files/profile/" + profileImage.getImg(), new ImageLoader.ImageListener() {
                public void onErrorResponse(VolleyError error) {

                }

                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    if (response.getBitmap() != null) {
                        RoundedAvatarDrawable d = new RoundedAvatarDrawable(response.getBitmap());
                        ivProfileImage.setImageDrawable(d);
                    }
                }
            });

            // ImageLoader.get returns before the download ends, so the dialog is hidden right
            // after the request is queued.
            onLoadingHide();
        }
    };

    private void onLoadingShow() {
        mLoadingDialog.show();
    }

    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }


    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. On notifyDataSetChanged every existing page is treated
        // as removed and rebuilt through getItem.
        return -2;
    }


}
