/*
 * Checks each of MainActivity's four tabs against hand-written league pages. Each test sets page
 * bodies, starts the activity and compares the rows or the message a tab's fragment shows once it
 * has loaded. team() and match() build the site's row markup. The Results and Live fragments are
 * read only after showLastTabs.
 */
package com.raldaria;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.raldaria.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The four tabs as MainActivity shows them, each filled from the site stand-in.
 */
public class TabsTest extends AppTestBase {

    /**
     * Gives one row-gray div holding one div per cell, in order; team("1", "Mainz 05") gives a row
     * of just two cells.
     */
    private static String team(String... cells) {
        StringBuilder row = new StringBuilder("<div class=\"row-gray\">");
        for (String cell : cells) {
            row.append("<div>").append(cell).append("</div>");
        }
        return row.append("</div>").toString();
    }

    /**
     * Polls until the fragment has a view and a non-empty message, so a tab's message is read only
     * once one has been set.
     */
    private static String shownMessage(final Fragment fragment) throws Exception {
        waitFor(() -> fragment.getView() != null && message(fragment).length() > 0);
        return message(fragment);
    }

    /**
     * Waits for exactly count adapter items rather than any, so the rows are read with the whole
     * page in; each row string joins its cells with |.
     */
    private static List<String> rowsWhenLoaded(final Fragment fragment, final int count) throws Exception {
        waitFor(() -> fragment.getView() != null && list(fragment).getAdapter().getCount() == count);
        return rows(list(fragment));
    }

    /** Moves the pager to the Live tab, so that the Results and Live tabs are made. */
    private static void showLastTabs(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
    }

    @Test
    public void tableNumbersTeamRowsAndShortensNames() throws Exception {
        // substring(22) cuts the 22-character opening row-gray div from the header, so its cells
        // sit in the row-gray title div. Expected: teams numbered 1 and 2 whatever their first
        // cell (9, x), the two-cell Mainz row and the match row left out, and goals shown as F-A.
        page(LEAGUE, "<div class=\"row-gray title\">" + team("#", "Team", "P", "W", "D", "L", "F", "A", "GD", "Pts").substring(22)
                + team("9", "Schalke 04", "16", "8", "2", "6", "24", "24", "0", "26")
                + team("x", "FC Cologne", "16", "6", "4", "6", "19", "21", "-2", "22")
                + team("1", "Mainz 05") + match("67'", "Hannover 96", "1 - 0", "Bayern Munich", null));
        MainActivity activity = startMain().get();

        assertEquals(Arrays.asList("1|Schalke|16|8|2|6|24-24|26", "2|Köln|16|6|4|6|19-21|22"),
                rowsWhenLoaded(pages(activity).mTableFragment, 2));
    }

    @Test
    public void fixturesConvertKickOffTimeAndShowUnplayedScoreAsDash() throws Exception {
        // The competition row and the match with no home team give no rows, so three rows are the
        // date header plus two matches; 14:30 shows as 15:30, and ? - ? as -.
        page(LEAGUE + "/fixtures/all", "<div class=\"row row-tall mt4\">Bundesliga</div>"
                + "<div class=\"row row-tall\">December 19</div>"
                + match("14:30", "FC Cologne", "? - ?", "Hannover 96", null)
                + match("Postp.", "Mainz 05", "1 - 1", "Schalke 04", null)
                + match("18:30", "", "? - ?", "Hoffenheim", null));
        MainActivity activity = startMain().get();

        assertEquals(Arrays.asList("December 19", "15:30|Köln|-|Hannover", "Postp.|Mainz|1 - 1|Schalke"),
                rowsWhenLoaded(pages(activity).mFixturesFragment, 3));
    }

    @Test
    public void resultsShowDateHeadersAndScores() throws Exception {
        page(LEAGUE + "/results/all", "<div class=\"row row-tall\">December 12</div>"
                + match("FT", "Werder Bremen", "2 - 1", "Mainz 05", "/m/1/"));
        MainActivity activity = startMain().get();
        showLastTabs(activity);

        assertEquals(Arrays.asList("December 12", "FT|Werder Bremen|2 - 1|Mainz"),
                rowsWhenLoaded(pages(activity).mResultsFragment, 2));
    }

    @Test
    public void liveKeepsOnlyRunningAndHalfTimeMatches() throws Exception {
        // Live reads the league page: the table row, the 18:30 kick-off and the FT match are
        // dropped, and the 67' and HT matches stay in page order.
        page(LEAGUE, team("1", "Bayern Munich", "16", "14", "1", "1", "44", "9", "35", "43")
                + match("67'", "Schalke 04", "1 - 0", "FC Cologne", null)
                + match("18:30", "Hoffenheim", "? - ?", "Hamburger SV", null)
                + match("FT", "VfL Wolfsburg", "3 - 0", "FC Augsburg", null)
                + match("HT", "Bayern Munich", "2 - 0", "Hannover 96", null));
        MainActivity activity = startMain().get();
        showLastTabs(activity);

        assertEquals(Arrays.asList("67'|Schalke|1 - 0|Köln", "HT|Bayern Munich|2 - 0|Hannover"),
                rowsWhenLoaded(pages(activity).mLiveFragment, 2));
    }

    @Test
    public void unreachableSiteShowsNoConnectionOnEveryTab() throws Exception {
        // The site is stopped before the activity starts, so every tab, including the two made
        // later, must show the same message.
        mSite.stop();
        MainActivity activity = startMain().get();
        assertEquals("No Internet connection!", shownMessage(pages(activity).mTableFragment));
        assertEquals("No Internet connection!", shownMessage(pages(activity).mFixturesFragment));
        showLastTabs(activity);
        assertEquals("No Internet connection!", shownMessage(pages(activity).mResultsFragment));
        assertEquals("No Internet connection!", shownMessage(pages(activity).mLiveFragment));
    }

    @Test
    public void pagesWithoutRowsShowEachTabsEmptyMessage() throws Exception {
        // Fixtures, Results and Live each show their own empty message; the Table tab is checked
        // only for having no rows.
        page(LEAGUE, "<div class=\"row-gray title\"></div>");
        page(LEAGUE + "/fixtures/all", "");
        page(LEAGUE + "/results/all", "");
        MainActivity activity = startMain().get();
        assertEquals("No fixtures available!", shownMessage(pages(activity).mFixturesFragment));
        assertEquals(0, list(pages(activity).mTableFragment).getCount());
        showLastTabs(activity);
        assertEquals("No results available!", shownMessage(pages(activity).mResultsFragment));
        assertEquals("No live matches available!", shownMessage(pages(activity).mLiveFragment));
    }
}
