/*
 * Supplies a ViewPager with a single page, a PeopleBestFragment, and titles from string resources.
 */
package com.ralbetor.rdchat.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.PeopleBestFragment;

public class PeoplePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * With a count of 1, the pager only ever asks for position 0.
     */
    final int PAGE_COUNT = 1;

    /**
     * Constructor of the class
     */
    public PeoplePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns the fragment to display for that page
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0: // People: Hot Tab
                // The section number is one-based, so position 0 passes 1.
                return PeopleBestFragment.newInstance(position + 1);
            default:
                return null;
        }
    }

    /**
     * Returns the page title for the top indicator
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Unlike MainPagerAdapter, this title is returned without upper-casing.
                return AppController.getInstance().getResources().getString(R.string.title_people_hot);
            case 1:
                return AppController.getInstance().getResources().getString(R.string.title_people_new);
            case 2:
                return AppController.getInstance().getResources().getString(R.string.title_people_favorite);
            default:
                return null;
        }
    }
    /**
     * Returns the number of pages
     */
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy the page and rebuild it through
        // getItem.
        return POSITION_NONE;
    }
}
