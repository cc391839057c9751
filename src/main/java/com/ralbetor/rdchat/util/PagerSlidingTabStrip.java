/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager needs the pager to already have an
 * adapter: it registers the private PageListener on the pager and builds one tab per page. Tabs
 * are rebuilt only when setViewPager is called again. The listener records the pager's scroll
 * position in fields that onDraw reads to place the line, scrolls the strip, and then passes each
 * event to the delegate listener.
 */
package com.ralbetor.rdchat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.R;

/**
 * A row of tabs, one per page of a ViewPager, with a line under the current tab that follows the
 * pager as it scrolls. A tab shows the page icon when the adapter is an IconTabProvider, and the
 * page title otherwise. Clicking a tab shows its page. The pager's page changes are passed on to
 * the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * buildTabs checks this once for the whole adapter, so every tab in a strip is either an icon
     * or a title, never a mix.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    /**
     * May be null. It is read at callback time, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private final PageListener mPageListener = new PageListener();

    /**
     * Copied from the adapter when the tabs are built. The loops and the drawing guards trust it
     * to match the number of child tabs.
     */
    private int mTabCount;
    /**
     * Written by onPageScrolled and read by onDraw: the left page of the two in view, and how far
     * (0 to 1) the pager has moved towards the next one.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;

    private Paint mIndicatorPaint;
    private int mIndicatorHeight;
    private int mTabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Stretches the tabs container to the strip's width, which the equal weights given in
        // addTab depend on.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator line would never be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        float density = getResources().getDisplayMetrics().density;
        // Converted from dp and truncated: at density 1.5 the line is 4 px high and the padding is
        // 18 px.
        mIndicatorHeight = (int) (3 * density);
        mTabPadding = (int) (12 * density);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setColor(getResources().getColor(R.color.submenu_underline));
    }

    /**
     * The pager must already have its adapter; the tabs are built from it here.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.addOnPageChangeListener(mPageListener);
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void buildTabs() {
        // Clearing first makes a repeated setViewPager replace the tabs instead of appending to
        // them.
        mTabsContainer.removeAllViews();

        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();

        for (int i = 0; i < mTabCount; i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                title.setSingleLine();
                tab = title;
            }
            addTab(i, tab);
        }

        // Places the line and the selection on the pager's current page before any scroll event
        // arrives.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateSelectedTab(mCurrentPosition);
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setPadding(mTabPadding, mTabPadding, mTabPadding, mTabPadding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem scrolls the pager, and the resulting events come back through
                // PageListener to move the line and the selection.
                mPager.setCurrentItem(position);
            }
        });
        // Tabs share the strip's width equally.
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * A position outside the built tabs leaves no tab selected.
     */
    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabCount; i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls the strip so that the given tab, moved on by offset pixels, sits at its left edge.
     */
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0) {
            return;
        }
        // For example, a tab whose left edge is 400 with an offset of 60 gives scrollTo(460).
        scrollTo(mTabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || mTabCount == 0) {
            return;
        }

        // The line runs under the current tab, sliding towards the next one as the pager scrolls.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // Interpolates both edges. With the current tab at 0–200, the next at 200–400 and an
        // offset of 0.25, the line runs from 50 to 250. The last tab has no next tab, so it is
        // skipped.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = lineLeft + mCurrentPositionOffset * (nextTab.getLeft() - lineLeft);
            lineRight = lineRight + mCurrentPositionOffset * (nextTab.getRight() - lineRight);
        }

        int height = getHeight();
        // A bar across the bottom of the strip, mIndicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;

            // Skips scrolling when the pager reports a page beyond the built tabs. The fraction is
            // turned into pixels of the current tab's width, so 0.5 of a 180 px tab gives 90.
            if (position < mTabCount) {
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws so onDraw picks up the new position and offset.
            invalidate();

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, the leftover fractional scroll is dropped and the current
            // tab is put at the left edge.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection follows onPageSelected, not the scroll, so it can change before the pager
            // comes to rest.
            updateSelectedTab(position);

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}
