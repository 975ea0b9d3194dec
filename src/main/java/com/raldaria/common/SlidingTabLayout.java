package com.raldaria.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one tab a page with the pager's page title. Tapping a tab
 * selects its page, and an indicator under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator's colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width, so evenly distributed tabs share all of it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mTabColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Builds one tab for each of the pager's pages. Called again after the pager's adapter is
     * reset, it replaces the old tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // This replaces any page change listener already set on the pager; it keeps only one.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mScrollState;

            @Override
            public void onPageScrollStateChanged(int state) {
                // The state is kept so onPageSelected can tell whether scroll callbacks are still
                // moving the indicator.
                mScrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onScrolled(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    // This keeps the scroll in step with the pager. For example, with a tab at
                    // left 200 and width 100 at offset 0.5, the strip scrolls to 250.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // While the pager is dragging or settling, onPageScrolled already moves the
                // indicator, so it is only set here when idle.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mTabStrip.onScrolled(position, 0f);
                }
            }
        });

        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        // The pager must already have an adapter, and mDistributeEvenly is read only here, so set
        // it before this call.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(Color.WHITE);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            // Padding is 4dp at the sides and 12dp at the top and bottom; at density 2 that is 8px
            // and 24px.
            tabView.setPadding((int) (4 * density), (int) (12 * density), (int) (4 * density), (int) (12 * density));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // With equal weight and zero width, every tab gets the same share of the strip;
            // otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams layoutParams = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTabStrip.addView(tabView, layoutParams);
        }
        // This puts the indicator under the current page before any scroll happens.
        mTabStrip.onScrolled(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Holds the tabs and draws the indicator under the selected one, sliding it toward the next
     * tab by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mThickness;
        private TabColorizer mTabColorizer;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // Without this, LinearLayout skips onDraw and no indicator is drawn.
            setWillNotDraw(false);
            // The indicator is 3dp thick, which is 6px at density 2.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mPosition);
            // Nothing is drawn until a colorizer is set, or when the position has no tab.
            if (tab == null || mTabColorizer == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (next != null) {
                // Both edges slide toward the next tab. For a tab at 0..100 and the next at
                // 100..180, offset 0.5 gives 50..140.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            mPaint.setColor(mTabColorizer.getIndicatorColor(mPosition));
            // The indicator fills the bottom mThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
