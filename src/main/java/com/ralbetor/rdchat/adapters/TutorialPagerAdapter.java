/*
 * Supplies a fixed five-page tutorial to a ViewPager, with each page a new TutorialFragment
 * numbered from 1.
 */
package com.ralbetor.rdchat.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralbetor.rdchat.fragments.TutorialFragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    final int PAGE_COUNT = 5;

    public TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Pager positions 0 to 4 become page numbers 1 to 5.
        return TutorialFragment.newInstance(position+1);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page when notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

}
