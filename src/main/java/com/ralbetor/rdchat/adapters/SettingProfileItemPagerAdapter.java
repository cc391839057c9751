/*
 * Feeds a pager owned by a SettingFragment with one page per ProfileImage in mDataList. Each page
 * fragment gets mListener and reports set-default, delete and update actions through it. The first
 * two go to the server as authenticated Volley requests, and their success handlers change the
 * list and call notifyDataSetChanged; getItemPosition then forces every page to be rebuilt. While
 * the user scrolls, onPageScrolled fades the current page and its neighbours using layouts found
 * through mPages. onPageSelected tracks the last page so the scroll code knows the swipe
 * direction.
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
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.SettingFragment;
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
 * Pager adapter hosted by a SettingFragment that shows one SettingProfileItemFragment per
 * ProfileImage. It also listens to its own pager, fading neighbouring pages while scrolling; page
 * views are found through the fragments kept by position as they are instantiated.
 */
public class SettingProfileItemPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Static and shared across instances. minDegree 0 makes every rotation below come out as 0
     * degrees, leaving only the alpha changes.
     */
    private static float minDegree = 0.0f;
    private static float minAlpha = 0.3f;
    private static float maxAlpha = 1.0f;
    /**
     * True when the page just selected is at or after lastPage; read by onPageScrolled.
     */
    private boolean swipedLeft = false;
    /**
     * The list constructor starts this at the list size, so with 4 images the first selection of
     * page 2 tests 4 <= 2 and is treated as a backward swipe.
     */
    private int lastPage = 0;

    /**
     * Cached layouts around the current page, reloaded on each scroll; each is null when that page
     * has no held fragment or view.
     */
    private SettingProfileImageLinearLayout cur = null;
    private SettingProfileImageLinearLayout next = null;
    private SettingProfileImageLinearLayout prev = null;
    private SettingProfileImageLinearLayout prevprev = null;
    private SettingProfileImageLinearLayout nextnext = null;

    /**
     * Source of the page count and of every page's ProfileImage; onDelete removes from it in
     * place.
     */
    private List<ProfileImage> mDataList = new ArrayList<ProfileImage>();

    /**
     * Application image loader that onUpdate uses to fetch the chosen picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private FragmentManager fm;
    /**
     * Fragments by position, kept from instantiateItem until destroyItem, so only pages attached
     * to the pager are found.
     */
    private final SparseArray<Fragment> mPages = new SparseArray<Fragment>();
    /**
     * Hosting fragment; its pager field provides the id for getFragmentTag and is moved after a
     * new default is set.
     */
    private SettingFragment context;

    private Dialog mLoadingDialog;

    public SettingProfileItemPagerAdapter(SettingFragment context, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.context = context;
        // The dialog is built from the host's activity as read at construction, then shared by
        // every request from mListener.
        mLoadingDialog = AppController.coreViews.getProgressDialog(context.getActivity());

    }

    /**
     * The given list is stored without copying, so later removals by onDelete change the caller's
     * list as well.
     */
    public SettingProfileItemPagerAdapter(SettingFragment context, FragmentManager fm, List<ProfileImage> mDataList) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.mDataList = mDataList;
        this.lastPage = mDataList.size();
        mLoadingDialog = AppController.coreViews.getProgressDialog(context.getActivity());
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

        // The shared mListener sends each page's actions back to this adapter, tagged with that
        // page's position.
        Fragment f = SettingProfileItemFragment.newInstance(context.getActivity(), position, profileImage, mListener);

        // The new fragment is added to mPages only after this method returns, so these lookups see
        // only pages already held.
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
        // Covers both a restored fragment and one made by getItem, so mPages always sees the
        // fragment actually shown.
        Object item = super.instantiateItem(container, position);
        mPages.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only when the stored fragment is the one being destroyed, so an entry already
        // replaced by a newer fragment at that position stays.
        if (mPages.get(position) == object) {
            mPages.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Replaces the list only; notifyDataSetChanged must follow, as in resetData.
     */
    public void setData(List<ProfileImage> mDataList) {
        this.mDataList = mDataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // Fade and rotate the pages around the current one
        if (positionOffset >= 0 && positionOffset <= 1) {
            // Squaring softens the start of the fade: an offset of 0.5 becomes 0.25, so cur alpha
            // is 1.0 - 0.125 = 0.875 and next is 0.3 + 0.125 = 0.425.
            positionOffset = positionOffset*positionOffset;
            cur = getRootView(position);
            next = getRootView(position + 1);
            prev = getRootView(position - 1);
            nextnext = getRootView(position + 2);
            // Pages two away are reset to minAlpha so they enter view already dimmed.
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
                // Brought to the front so the current page draws over its neighbours.
                cur.bringToFront();
            }
            if (next != null) ViewHelper.setRotationY(next, -minDegree);
            if (prev != null) ViewHelper.setRotationY(prev, minDegree);
            // In either branch, next turns from -minDegree toward 0 and cur from 0 toward
            // minDegree as the squared offset rises.
            if (swipedLeft) {
                if (next != null) {
                    ViewHelper.setRotationY(next, -minDegree + minDegree
                            * positionOffset);
                }
                if (cur != null) {
                    ViewHelper.setRotationY(cur, 0 + minDegree * positionOffset);
                }
            } else {
                if (next != null) {
                    ViewHelper.setRotationY(next, -minDegree + minDegree
                            * positionOffset);
                }
                if (cur != null) {
                    ViewHelper.setRotationY(cur, 0 + minDegree * positionOffset);
                }
            }
        }
        // Holds only when the pager reported an offset of exactly 1. It then restores full opacity
        // to the last current layout found.
        if (positionOffset >= 1f) ViewHelper.setAlpha(cur, maxAlpha);

    }

    @Override
    public void onPageSelected(int position) {

        // An equal position counts as a left swipe, so reselecting the current page keeps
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
     * Layout of page i, or null when no fragment is kept for i, the fragment has no view, or any
     * step throws. Callers null-check.
     */
    private SettingProfileImageLinearLayout getRootView(int i) {
        try {
            String tag = getFragmentTag(i);

            // Negative or past-the-end positions from onPageScrolled have no entry, so frag is
            // null there.
            Fragment frag = mPages.get(i);

            View v = frag.getView();

            SettingProfileImageLinearLayout obj = (SettingProfileImageLinearLayout) v.findViewById(R.id.setting_profile_image_layout);
            if (obj != null) {
                return obj;
            }
        } catch(Exception ex) {
        }
        return null;
    }

    private String getFragmentTag(int pos){

        // For example, pager id 7 and position 3 give "android:switcher:7:3".
        String tag = "android:switcher:" + context.pager.getId() + ":" + pos;

        return tag;
    }

    //기본 이미지 설정했을때 사용
    private void resetData(int position) {

        // Holds the same ProfileImage objects in the same order, so flag changes apply to the
        // shared instances.
        List<ProfileImage> list = new ArrayList<>();
        Member m = AppController.globals.getMember();

        for (int i = 0; i < mDataList.size(); i++) {
            ProfileImage f = mDataList.get(i);
            // All flags are cleared; when position is in range, only that item gets 1, and its
            // image becomes the global Member's image.
            f.setDefaultImage(0);
            if (i == position) {
                m.setImg(f.getImg());
                AppController.globals.setMember(m);
                f.setDefaultImage(1);
            }
            list.add(i, f);
        }

        setData(list);

        // With POSITION_NONE from getItemPosition, every page is recreated and shows its updated
        // flag.
        notifyDataSetChanged();

    }


    /**
     * Passed to every page; its positions index mDataList as it stands when the action fires.
     */
    SettingProfileImageItemListener mListener = new SettingProfileImageItemListener(){
        @Override
        public void onSetDefault(final int position, final CustomDialog customDialog) {

            ProfileImage profileImage = mDataList.get(position);

            onLoadingShow();

            // {0,number,#} formats the sequence without grouping, so 12345 stays "12345".
            String url = MessageFormat.format("https://api.sample-profile.example/member/profile/default/{0,number,#}", profileImage.getBbsSeq());

            JSONObject obj = new JSONObject();

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.PUT, url, obj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject arg0) {

                            Log.d("SOME_LOG", "onSetDefault onResponse arg0 = " + arg0.toString());

                            // Applied only on a successful response, so local state changes only
                            // after the server accepts the new default.
                            resetData(position);

                            // The rebuild may move the pager, so it returns to the new default
                            // page.
                            context.pager.setCurrentItem(position);

                            onLoadingHide();
                            customDialog.dismiss();
                        }
                    }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request sends the basic auth headers from coreLogic.
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

            AppController.getInstance().addToRequestQueue(jsonReq);
        }

        @Override
        public void onDelete(final int position, final CustomDialog customDialog) {

            ProfileImage profileImage = mDataList.get(position);

            // A default image is never deleted: no request is sent and the dialog stays open.
            if(profileImage.getDefaultImage() ==1){

                // 기본이미지 삭제 할수 없도록...

            }else {

                onLoadingShow();

                String url = MessageFormat.format("https://api.sample-profile.example/member/profile/{0,number,#}", profileImage.getBbsSeq());

                JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.DELETE, url,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject arg0) {

                                Log.d("SOME_LOG", "onDelete onResponse arg0 = " + arg0.toString());

                                // Uses the index captured when the action fired; the list order
                                // must stay unchanged while the request runs.
                                mDataList.remove(position);
                                // Rebuilds all pages, so the pages after the removed one move down
                                // by one position.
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

            // The picture is swapped directly in the page's view, without rebuilding the pager.
            final CircularImageView ivProfileImage = (CircularImageView) layout.findViewById(R.id.setting_profile_image);


            // ImageLoader calls onResponse once immediately, with a cached bitmap or null, and
            // again when loading ends; only a non-null bitmap is applied.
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


            // get returns before the image arrives, so the dialog closes as soon as the request is
            // queued.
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
        // Reporting every page as removed makes notifyDataSetChanged rebuild all pages from
        // mDataList.
        return POSITION_NONE;
    }


}
