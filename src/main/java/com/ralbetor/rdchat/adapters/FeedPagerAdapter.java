package com.ralbetor.rdchat.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.FeedSection1Fragment;
import com.ralbetor.rdchat.fragments.FeedSection2Fragment;
import com.ralbetor.rdchat.fragments.FeedSection3Fragment;

/**
 * Pages of FeedFragment's pager: the "bests", "selfie" and "news" feed lists, each titled on the
 * tab strip.
 */
public class FeedPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the cases of getItem and getPageTitle.
     */
    final int PAGE_COUNT = 3;

    public FeedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages get a 1-based section number, like the main pager's.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FeedSection1Fragment.newInstance(position + 1);
            case 1:
                return FeedSection2Fragment.newInstance(position + 1);
            case 2:
                return FeedSection3Fragment.newInstance(position + 1);
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return AppController.getInstance().getResources().getString(R.string.title_feed_bests);
            case 1:
                return AppController.getInstance().getResources().getString(R.string.title_feed_selfie);
            case 2:
                return AppController.getInstance().getResources().getString(R.string.title_feed_news);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
