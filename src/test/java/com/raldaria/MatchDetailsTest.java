/*
 * Builds match pages from small HTML helpers and opens MatchDetailsActivity, either from a tapped
 * Results row or directly with sMatchDetailsUrl set. It waits for the progress bar to go, then
 * picks each spinner section and compares rows, icons, colours and bar values. Further tests cover
 * a page with one section, visible rows after the events, a page without sections, a stopped site,
 * a row without a link, a date header, and the interstitial on every third opening.
 */
package com.raldaria;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.raldaria.activity.MainActivity;
import com.raldaria.activity.MatchDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a match in a tab, and the match details screen it opens.
 */
public class MatchDetailsTest extends AppTestBase {

    /**
     * A header row, then four event rows. Each event puts a span class (goal, yellowcard,
     * goal-miss, redcard) on one side and leaves the other side empty. Four hidden sections and
     * plain statistics rows after a statistics header follow.
     */
    private static final String DETAILS = "<div class=\"row\">Werder Bremen 2 - 1 Mainz 05</div>"
            + event("12'", "<span class=\"goal\"></span><span class=\"name\">Pizarro</span>"
            + "<span class=\"name assist\">(assist) Junuzovic</span>", "", "1 - 0")
            + event("34'", "", "<span class=\"yellowcard\"></span><span class=\"name\">Bell</span>", "")
            + event("58'", "", "<span class=\"goal-miss\"></span><span class=\"name\">Malli</span><span class=\"ml4\">(pen.)</span>", "")
            + event("63'", "<span class=\"redcard\"></span><span class=\"name\">Fritz</span>", "", "")
            + section("formations", "<div class=\"row-gray\"><div class=\"col-5\">4-2-3-1</div><div class=\"col-5\">4-4-2</div></div>")
            + section("line-ups", "<div class=\"row-gray\"><div class=\"col-1\"></div><div class=\"col-5\">Wiedwald</div>"
            + "<div class=\"col-5\">Karius</div><div class=\"col-1\">70'</div></div>")
            + section("substitutions", "<div class=\"row-gray\"><div class=\"col-1\">70'</div><div class=\"col-5\"><div>Bartels</div>"
            + "<div>Ujah</div></div><div class=\"col-5\"></div><div class=\"col-1\"></div></div>")
            + section("coach", "<div class=\"row-gray\"><div class=\"col-5\">Skripnik</div><div class=\"col-5\">Schmidt</div></div>")
            + "<div class=\"row mt4 bt\">statistics :</div><div class=\"row-gray tcenter bn\"><div class=\"tright\">6</div>"
            + "<div class=\"tcenter\">Shots on target</div><div class=\"tleft\">4</div></div><div class=\"row-gray tcenter bn\">"
            + "<div class=\"tright\">0</div><div class=\"tcenter\">Offsides</div><div class=\"tleft\">0</div></div>";

    /**
     * Takes left, right, score but writes the row in page order (minute, left, score, right), the
     * same layout as match() without a link.
     */
    private static String event(String min, String left, String right, String score) {
        return "<div class=\"row-gray\"><div class=\"min\">" + min + "</div><div class=\"ply\">" + left
                + "</div><div class=\"sco\">" + score + "</div><div class=\"ply\">" + right + "</div></div>";
    }

    private static String section(String header, String rows) {
        // The rows sit in a div of class hidden after a header such as "coach :", which the
        // spinner offers as "Coaches".
        return "<div class=\"row mt4 bt\">" + header + " :</div><div class=\"hidden\">" + rows + "</div>";
    }

    /** The Results tab's list once its rows are in. */
    private static ListView results(MainActivity activity, final int count) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The wait covers both the fragment's view being created after the tab change and count
        // rows being laid out.
        final Fragment fragment = pages(activity).mResultsFragment;
        waitFor(() -> fragment.getView() != null
                && (list(fragment)).getChildCount() == count);
        return list(fragment);
    }

    private static void tap(ListView list, int position) {
        // performItemClick needs the laid-out child view, so the row must be on screen; 0 is
        // passed as the id for every row.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private static MatchDetailsActivity details(Intent intent) throws Exception {
        final MatchDetailsActivity activity = Robolectric.buildActivity(MatchDetailsActivity.class, intent).setup().get();
        // The progress bar going GONE marks that loading ended, whether sections or a message are
        // shown.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(MatchDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView choose(MatchDetailsActivity activity, int position) throws Exception {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        // One looper round lets the selection fill the list before it is read.
        waitFor(() -> true);
        return (ListView) activity.findViewById(R.id.list_view);
    }

    private static int icon(View row, int id) {
        // Compares the drawable's resource id rather than its pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAMatchOpensItsDetailsWithEverySection() throws Exception {
        page(LEAGUE + "/results/all", match("FT", "Werder Bremen", "2 - 1", "Mainz 05", "/m/1/"));
        page("m/1", DETAILS);
        MainActivity main = startMain().get();
        tap(results(main, 1), 0);
        // The intent from the tapped row is captured, not launched, then handed to details().
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), intent.getComponent().getClassName());
        MatchDetailsActivity activity = details(intent);

        // The page row reads "Mainz 05", yet the expected header has "Mainz", while "Werder
        // Bremen" stays whole.
        assertEquals("FT|Werder Bremen|2 - 1|Mainz", text(activity, R.id.timeTextView) + "|" + text(activity, R.id.leftTeamTextView)
                + "|" + text(activity, R.id.scoreTextView) + "|" + text(activity, R.id.rightTeamTextView));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view).getVisibility());
        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            sections.append(i > 0 ? "|" : "").append(spinner.getItemAtPosition(i));
        }
        // Headers formations, line-ups, substitutions and coach appear as Formations, Line-ups,
        // Substitutions and Coaches. Match details and Statistics stand for the event rows and the
        // statistics rows, all in page order.
        assertEquals("Match details|Formations|Line-ups|Substitutions|Coaches|Statistics", sections.toString());

        ListView list = choose(activity, 0);
        assertEquals("Match details:", text(activity, R.id.text_view));
        // Empty strings are blank TextViews. The first row is player, minute, score, an empty
        // slot, then the assist name without its "(assist)" text. The penalty miss puts "(pen.)"
        // before the name on the right side.
        assertEquals(Arrays.asList("Pizarro|12'|1 - 0|| Junuzovic|", "|34'||Bell||", "|58'||(pen.) Malli||", "Fritz|63'||||"),
                rows(list));
        View[] events = new View[4];
        for (int i = 0; i < 4; i++) {
            events[i] = list.getAdapter().getView(i, null, list);
        }
        assertEquals(R.drawable.goal, icon(events[0], R.id.leftImageView));
        // Only the event whose page row had an assist span shows the assist block.
        assertEquals(View.VISIBLE, events[0].findViewById(R.id.assistLinearLayout).getVisibility());
        assertEquals(View.GONE, events[1].findViewById(R.id.assistLinearLayout).getVisibility());
        assertEquals(R.drawable.yellow_card, icon(events[1], R.id.rightImageView));
        assertEquals(R.drawable.goal_miss, icon(events[2], R.id.rightImageView));
        assertEquals(R.drawable.red_card, icon(events[3], R.id.leftImageView));

        assertEquals(Arrays.asList("4-2-3-1|4-4-2"), rows(choose(activity, 1)));
        assertEquals("Formations:", text(activity, R.id.text_view));

        list = choose(activity, 2);
        assertEquals(Arrays.asList("|Wiedwald|Karius|70'"), rows(list));
        View lineUp = list.getAdapter().getView(0, null, list);
        // The line-up row colours the two sides differently: text_color_black on the left name and
        // textColor on the right.
        assertEquals(activity.getResources().getColor(R.color.text_color_black),
                ((TextView) lineUp.findViewById(R.id.leftTeamTextView)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.textColor),
                ((TextView) lineUp.findViewById(R.id.rightTeamTextView)).getCurrentTextColor());

        list = choose(activity, 3);
        assertEquals("Substitutions:", text(activity, R.id.text_view));
        // Both names from the left column fill the left side. The right side's TextViews are
        // empty, and its two icons are GONE, as checked below.
        assertEquals(Arrays.asList("70'|Bartels|Ujah|||"), rows(list));
        View substitution = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, substitution.findViewById(R.id.image_view_left_top).getVisibility());
        assertEquals(View.VISIBLE, substitution.findViewById(R.id.image_view_left_bottom).getVisibility());
        assertEquals(View.GONE, substitution.findViewById(R.id.image_view_right_top).getVisibility());
        assertEquals(View.GONE, substitution.findViewById(R.id.image_view_right_bottom).getVisibility());

        assertEquals(Arrays.asList("Skripnik|Schmidt"), rows(choose(activity, 4)));
        assertEquals("Coaches:", text(activity, R.id.text_view));

        list = choose(activity, 5);
        assertEquals(Arrays.asList("Shots on target|6|4", "Offsides|0|0"), rows(list));
        // The expected values fit the left value's share of the two: 6 of 6 + 4 gives 60. With
        // both values 0, 50 is expected.
        assertEquals(60, ((ProgressBar) list.getAdapter().getView(0, null, list).findViewById(R.id.progress_bar)).getProgress());
        assertEquals(50, ((ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void onlyFoundSectionsAreOfferedAndTheFirstIsShown() throws Exception {
        // Setting the static link directly lets the activity be built from an empty Intent without
        // going through MainActivity; "/m/2/" is served from the page written at m/2.
        MyAplication.sMatchDetailsUrl = "/m/2/";
        page("m/2", section("coach", "<div class=\"row-gray\"><div class=\"col-5\">Favre</div><div class=\"col-5\">Tuchel</div></div>"));
        MatchDetailsActivity activity = details(new Intent());
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // The page has only the coach section, so the spinner holds one entry, and it is shown at
        // once.
        assertEquals(1, spinner.getCount());
        assertEquals("Coaches:", text(activity, R.id.text_view));
        assertEquals(Arrays.asList("Favre|Tuchel"), rows((ListView) activity.findViewById(R.id.list_view)));
    }

    @Test
    public void visibleRowsAfterTheEventsAreNoEvents() throws Exception {
        MyAplication.sMatchDetailsUrl = "/m/5/";
        // The line-ups row here is not inside a hidden div, so it follows the events as a visible
        // row-gray; only the Pizarro row is expected in the list.
        page("m/5", event("12'", "<span class=\"goal\"></span><span class=\"name\">Pizarro</span>", "", "1 - 0")
                + "<div class=\"row mt4 bt\">line-ups :</div><div class=\"row-gray\"><div class=\"col-1\"></div>"
                + "<div class=\"col-5\">Wiedwald</div><div class=\"col-5\">Karius</div><div class=\"col-1\"></div></div>");
        MatchDetailsActivity activity = details(new Intent());
        assertEquals(Arrays.asList("Pizarro|12'|1 - 0|||"), rows((ListView) activity.findViewById(R.id.list_view)));
    }

    @Test
    public void pageWithoutSectionsOrUnreachableSiteShowsAMessage() throws Exception {
        MyAplication.sMatchDetailsUrl = "/m/3/";
        page("m/3", "<div class=\"row\">Hoffenheim 0 - 0 Hamburger SV</div>");
        MatchDetailsActivity activity = details(new Intent());
        // A page with only its header row gives the no-details message and hides the card.
        assertEquals("No match details available!", text(activity, R.id.textView));
        assertEquals(View.GONE, activity.findViewById(R.id.card_view).getVisibility());

        // With the site stopped, a second opening shows the no-connection message instead.
        mSite.stop();
        assertEquals("No Internet connection!", text(details(new Intent()), R.id.textView));
    }

    @Test
    public void tappingAMatchWithoutLinkToastsAndADateHeaderDoesNothing() throws Exception {
        // A row-tall date row comes first, so the match is position 1 and results() waits for two
        // children.
        page(LEAGUE + "/results/all", "<div class=\"row row-tall\">December 12</div>"
                + match("FT", "Hoffenheim", "0 - 0", "Hamburger SV", null));
        MainActivity main = startMain().get();
        ListView list = results(main, 2);

        tap(list, 0);
        // Tapping the date header neither toasts nor starts an activity.
        assertNull(ShadowToast.getLatestToast());
        tap(list, 1);
        // The match row has no href, so tapping it toasts instead of opening details.
        assertEquals("No match details available!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void interstitialIsLoadedOnEveryThirdOpening() throws Exception {
        page("m/4", DETAILS);
        MyAplication.sMatchDetailsUrl = "/m/4/";
        // Counts from the 0 set in the base class, so openings 3 and 6 must create and load the
        // ad, and the other four leave the field null.
        for (int opening = 1; opening <= 6; opening++) {
            MatchDetailsActivity activity = details(new Intent());
            InterstitialAd interstitialAd = ReflectionHelpers.getField(activity, "mInterstitialAd");
            if (opening % 3 == 0) {
                assertNotNull(interstitialAd);
                assertTrue(interstitialAd.isLoading());
            } else {
                assertNull(interstitialAd);
            }
        }
    }
}
