/*
 * Builds one TextView tab per pager page inside a horizontal strip that fills the scroll view's
 * width. setViewPager does all the wiring: it rebuilds the tabs, moves a page-change listener from
 * the old pager to the new one, and marks the current page. From then on, that listener and each
 * tab's click handler keep the pager and the bold tab in step.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * shows its page; the tab of the current page is drawn in bold.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds only TextView tabs, in page order, so child i is page i.
     */
    private LinearLayout tabStrip;
    private ViewPager viewPager;
    /**
     * Kept so the next setViewPager call can detach it from the pager it was added to.
     */
    private ViewPager.OnPageChangeListener pageListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // With fill viewport the strip is stretched to the visible width, so the weighted tabs
        // share that width equally instead of shrinking to their text.
        setFillViewport(true);

        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewPager(ViewPager pager) {
        // A repeat call first drops the old tabs and unhooks the old listener, so page changes on
        // the previous pager no longer restyle this strip.
        tabStrip.removeAllViews();
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // With no pager or no adapter the strip stays empty.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }

        PagerAdapter adapter = pager.getAdapter();
        // Converts 12 density-independent pixels to pixels: at density 2.0 this is 24.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);

            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            // Width 0 with weight 1 gives every tab an equal share: three tabs on a 360-pixel
            // strip get 120 each.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Sets the first bold tab, because onPageSelected fires only on later changes.
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
