/*
 * Hosts a nested ViewPager of people pages: onCreateView inflates the layout, attaches a
 * PeoplePagerAdapter built on the fragment manager, and styles the PagerTabStrip above the pages.
 * onActivityCreated then asks that adapter to refresh. The section number passed to newInstance is
 * stored in the arguments under SUB_ARG_SECTION_NUMBER but is not read back in this class.
 */
package com.ralbetor.rdchat.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.PeoplePagerAdapter;

public class PeopleFragment extends Fragment {
    private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";
    PeoplePagerAdapter mSubSectionsPagerAdapter;
    ViewPager mSubViewPager;

    public static PeopleFragment newInstance(int sectionNumber) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "PeopleFragment/onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_sub_viewpager_people, container, false);

        // The adapter is recreated every time the view is built, so the refresh in
        // onActivityCreated always targets the adapter of the current view.
        mSubSectionsPagerAdapter = new PeoplePagerAdapter(getFragmentManager());

        mSubViewPager = (ViewPager) rootView.findViewById(R.id.sub_pager_people);
        mSubViewPager.setAdapter(mSubSectionsPagerAdapter);

        PagerTabStrip pagerTitle = PagerTabStrip.class.cast(rootView.findViewById(R.id.pager_tab_strip_people));
        // Only the indicator under the current tab is drawn, not a line across the whole strip,
        // coloured from the submenu_underline resource.
        pagerTitle.setDrawFullUnderline(false);
        pagerTitle.setTabIndicatorColor(getResources().getColor(R.color.submenu_underline));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSubSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
