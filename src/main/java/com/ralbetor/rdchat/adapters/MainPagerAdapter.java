/*
 * Supplies a four-page ViewPager. For each position it builds a new fragment, an upper-cased title
 * from string resources, and off and on icons for a tab indicator. The chat page at position 1
 * picks a "_new" icon variant whenever the stored PREF_KEY_CHAT_NEW preference is not reported as
 * null by Utils.isNull, and that preference is re-read on every icon request. getItemPosition
 * always answers POSITION_NONE, so a notifyDataSetChanged call makes the pager drop its fragments
 * and request them again through getItem. All resources and preferences are reached through
 * AppController's shared instance and its coreLogic field.
 */
package com.ralbetor.rdchat.adapters;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import chat21.android.demo.ChatFragment;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.FeedSection4Fragment;
import com.ralbetor.rdchat.fragments.MainFragment2;
import com.ralbetor.rdchat.fragments.MyWallPagerFragment;
import com.ralbetor.rdchat.util.Utils;

import java.util.Locale;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases 0 to 3 handled by the switches below; any other position gets null from
     * every lookup method.
     */
    final int PAGE_COUNT = 4;

    /**
     * Constructor of the class
     */
    public MainPagerAdapter(FragmentManager fm) {
        // FragmentStatePagerAdapter saves and destroys fragments that leave the pager's range, so
        // getItem must be able to rebuild any page from scratch.
        super(fm);
    }

    /**
     * Returns the fragment to display for that page
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                // Each fragment gets a one-based section number, so position 0 passes 1 and
                // position 3 passes 4.
                return MainFragment2.newInstance(position + 1);
            case 1: // Chat Page
                return ChatFragment.newInstance(position + 1);
            case 2:
                return FeedSection4Fragment.newInstance(position + 1);
            case 3: // My Wall Page
                MyWallPagerFragment mywallpagerFragment;
                mywallpagerFragment = MyWallPagerFragment.newInstance(position + 1);
                return mywallpagerFragment;
            default:
                return null;
        }
    }

    /**
     * Returns the page title for the top indicator
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the device's default locale, so the case mapping follows the
        // current language's rules.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return AppController.getInstance().getResources().getString(R.string.title_section1).toUpperCase(l);
            case 1:
                return AppController.getInstance().getResources().getString(R.string.title_section2).toUpperCase(l);
            case 2:
                return AppController.getInstance().getResources().getString(R.string.title_section3).toUpperCase(l);
            case 3:
                // The fourth tab's title comes from title_section7, not from a key numbered like
                // its position.
                return AppController.getInstance().getResources().getString(R.string.title_section7).toUpperCase(l);
            default:
                return null;
        }
    }

    /**
     * Returns the icon for the top indicator
     */
    public Drawable getPageIcon(int position) {
        switch (position) {
            case 0:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m1_off);
            case 1:
                // A new-chat flag in the preferences switches the unselected chat icon to
                // m2_off_new. The value is read again on each call, so the icon changes once the
                // pager redraws the tabs.
                if (Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_CHAT_NEW"))) {
                    return AppController.getInstance().getResources().getDrawable(R.drawable.m2_off);
                } else {
                    return AppController.getInstance().getResources().getDrawable(R.drawable.m2_off_new);
                }
            case 2:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m7_off);
            case 3:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m8_off);
            default:
                return null;
        }
    }

    /**
     * Returns the icon for selected
     */
    public Drawable getPageSelectedIcon(int position) {

        switch (position) {
            case 0:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m1_on);

            case 1:
                // Uses the same preference test as getPageIcon but picks the selected variants,
                // m2_on or m2_on_new.
                if (Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_CHAT_NEW"))) {
                    return AppController.getInstance().getResources().getDrawable(R.drawable.m2_on);
                } else {
                    return AppController.getInstance().getResources().getDrawable(R.drawable.m2_on_new);
                }
            case 2:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m7_on);
            case 3:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m8_on);
            default:
                return null;
        }
    }

    /**
     * Returns the icon for unselected
     */
    public Drawable getPageUnselectedIcon(int position) {

        switch (position) {
            case 0:
                // Every position returns the same drawable as getPageIcon, including the
                // preference-dependent choice for the chat page.
                return AppController.getInstance().getResources().getDrawable(R.drawable.m1_off);

            case 1:
                if (Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_CHAT_NEW"))) {
                    return AppController.getInstance().getResources().getDrawable(R.drawable.m2_off);
                } else {
                    return AppController.getInstance().getResources().getDrawable(R.drawable.m2_off_new);
                }
            case 2:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m7_off);
            case 3:
                return AppController.getInstance().getResources().getDrawable(R.drawable.m8_off);
            default:
                return null;
        }
    }

    /**
     * Returns the number of pages
     */
    @Override
    public int getCount() {
        // Position 0 through PAGE_COUNT - 1 are the only positions the pager will request.
        return PAGE_COUNT;
    }

    /**
     * POSITION_NONE tells the pager that every existing fragment is stale, so after
     * notifyDataSetChanged all pages are destroyed and recreated through getItem, not just moved.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
