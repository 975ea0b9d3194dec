/*
 * Checks that MainActivity starts with its toolbar, tabs and banner ad, and that tapping a tab
 * moves the pager. Drawing the tab strip into a bitmap then shows the indicator under the selected
 * tab only. The second test checks that refresh reloads the fixtures with new site and Parse data
 * and keeps the selected tab.
 */
package com.raldaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.raldaria.activity.MainActivity;
import com.raldaria.common.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics make Canvas drawing produce real pixels, which the indicator check reads back
 * with getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithToolbarTitledTabsIndicatorAndBannerAd() throws Exception {
        MainActivity activity = startMain().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolBar);
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.slidingTabLayout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Refresh", toolbar.getMenu().findItem(R.id.action_refresh).getTitle());
        // texts() walks the whole layout, so this also shows the four tab titles are its only
        // TextViews, in this order.
        assertEquals("Table|Fixtures|Results|Live", texts(tabs));
        assertTrue(((AdView) activity.findViewById(R.id.ad_view)).isLoading());

        // The layout's one child is its tab strip, whose children are the tabs, so index 2 is the
        // Results tab.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The pager scrolls as frames are drawn; computeScroll() stands for each frame here.
        waitFor(() -> {
            pager.computeScroll();
            // Page 2's left edge is two page widths in, so this holds only once the smooth scroll
            // has finished.
            return pager.getScrollX() == 2 * pager.getWidth();
        });
        // Tabs share the width, and the indicator runs under the selected tab only.
        assertEquals(strip.getChildAt(0).getWidth(), strip.getChildAt(3).getWidth());
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        // The bottom pixel row lies in the indicator, which spans 3 dp up from the strip's bottom
        // edge. Sampling one pixel in from a tab's left edge keeps clear of the border with the
        // tab before it.
        int indicatorY = strip.getHeight() - 1;
        int underSelected = bitmap.getPixel(strip.getChildAt(2).getLeft() + 1, indicatorY);
        assertEquals(activity.getResources().getColor(R.color.tabsScrollColor), underSelected);
        // With the scroll at offset 0 the bar covers tab 2 only, so the pixel under tab 1 must
        // differ.
        assertNotEquals(underSelected, bitmap.getPixel(strip.getChildAt(1).getLeft() + 1, indicatorY));
    }

    @Test
    public void refreshReloadsTabsKeepsTabAndRetriesIcons() throws Exception {
        page(LEAGUE + "/fixtures/all", match("14:30", "Hoffenheim", "? - ?", "Hamburger SV", null));
        MainActivity activity = startMain().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Fixtures is selected before the refresh so the last assertion can check the pager is
        // still on index 1.
        pager.setCurrentItem(1);
        // A one-element array lets the lambdas read the list after it is swapped for the refreshed
        // fragment's list.
        final ListView[] fixtures = {list(pages(activity).mFixturesFragment)};
        waitFor(() -> fixtures[0].getAdapter().getCount() == 1);
        // Parse data is still the empty object here, so no teams are loaded before the refresh.
        assertEquals(0, MyAplication.sTeamsMap.size());

        page(LEAGUE + "/fixtures/all", match("16:30", "Schalke 04", "? - ?", "FC Cologne", null));
        parseData(IconsTest.teams(18, true));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolBar);
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The fragment is looked up again after this wait, so the list read later belongs to the
        // Fixtures fragment after the refresh.
        waitFor(() -> pages(activity).mFixturesFragment != null && pages(activity).mFixturesFragment.getView() != null);
        fixtures[0] = list(pages(activity).mFixturesFragment);
        waitFor(() -> fixtures[0].getAdapter().getCount() == 1 && MyAplication.sTeamsMap.size() == 18);

        // The page's 16:30 shows as 17:30 under UTC, the names are the Parse names Schalke and
        // Köln instead of Schalke 04 and FC Cologne, and the score "? - ?" shows as "-".
        assertEquals(Arrays.asList("17:30|Schalke|-|Köln"), rows(fixtures[0]));
        assertEquals(1, pager.getCurrentItem());
    }
}
