/*
 * Hosts a nested pager of feed pages inside a parent pager section. onCreateView builds a
 * FeedPagerAdapter on the child fragment manager, so the pages belong to this fragment and not to
 * the activity. It then attaches the adapter to the sub pager and styles the tab strip.
 * onActivityCreated runs after that and asks the adapter to refresh.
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
import com.ralbetor.rdchat.adapters.FeedPagerAdapter;

public  class FeedFragment extends Fragment {
    private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";

    FeedPagerAdapter mSubSectionsPagerAdapter;

    ViewPager mSubViewPager;

    public static FeedFragment newInstance(int sectionNumber) {
        Log.d("SOME_LOG", "FeedFragment/newInstance");
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedFragment/onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_sub_viewpager, container, false);
        // The pages are managed by getChildFragmentManager(), a child manager of this
        // fragment.
        mSubSectionsPagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
        mSubViewPager = (ViewPager) rootView.findViewById(R.id.sub_pager);
        mSubViewPager.setAdapter(mSubSectionsPagerAdapter);

        // Class.cast throws ClassCastException if the view is not a PagerTabStrip, just like a
        // plain cast would. Turning off the full underline leaves only the indicator under the
        // current tab, colored submenu_underline.
        PagerTabStrip pagerTabStrip = (PagerTabStrip) PagerTabStrip.class.cast(rootView.findViewById(R.id.pager_tab_strip));
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.submenu_underline));
        return rootView;
    }

    @Override
    public void onStart() {
        Log.d("SOME_LOG", "FeedFragment/onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("SOME_LOG", "FeedFragment/onStop");
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "FeedFragment/onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The adapter already exists because onCreateView ran first. This asks the pager to query
        // the adapter again for its pages and titles.
        mSubSectionsPagerAdapter.notifyDataSetChanged();
    }
}
