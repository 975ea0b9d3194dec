/*
 * Writes a one-row league table page and Parse data with a TeamsOn flag and a list of teams,
 * starts MainActivity and waits for bitmap drawables in the icon views. The first test follows the
 * table row, the fixture row and then the match details header. The other two check that the table
 * icon stays absent when the flag is false, or when 17 teams leave sTeamsMap empty.
 */
package com.raldaria;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldaria.activity.MainActivity;
import com.raldaria.activity.MatchDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Team icons: the two Parse queries of MainActivity against the Parse stand-in, drawn by Picasso.
 */
public class IconsTest extends AppTestBase {

    /** Parse data with the TeamsOn switch and a number of teams, the first named "Schalke". */
    static String teams(int count, boolean on) {
        // Builds JSON with a TeamsOn class of one row holding the flag and a Teams class of count
        // rows, each pointing at the file team01.png. For example, teams(3, true) names t0
        // "Schalke", t1 "Köln" and t2 "Team 2".
        StringBuilder json = new StringBuilder("{\"TeamsOn\":[{\"objectId\":\"DSOZMC9kIq\",\"on\":" + on + "}],\"Teams\":[");
        for (int i = 0; i < count; i++) {
            String name = i == 0 ? "Schalke" : i == 1 ? "Köln" : "Team " + i;
            json.append(i > 0 ? "," : "").append("{\"objectId\":\"t").append(i).append("\",\"name\":\"").append(name)
                    .append("\",\"file\":{\"__type\":\"File\",\"name\":\"team01.png\"}}");
        }
        return json.append("]}").toString();
    }

    private void leaguePageWithSchalke() throws Exception {
        // One row-gray div of ten cells makes the table's single row; it names "Schalke 04" while
        // Parse names "Schalke", and the first test still expects an icon in it.
        page(LEAGUE, "<div class=\"row-gray\"><div>1</div><div>Schalke 04</div><div>16</div><div>8</div><div>2</div>"
                + "<div>6</div><div>24</div><div>24</div><div>0</div><div>26</div></div>");
    }

    private static boolean hasIcon(ImageView imageView) {
        // Only a BitmapDrawable counts; a null drawable or any other drawable type does not.
        return imageView.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void iconsFromParseShowInTableRowsMatchRowsAndTheDetailsHeader() throws Exception {
        leaguePageWithSchalke();
        page(LEAGUE + "/fixtures/all", match("14:30", "Schalke 04", "? - ?", "FC Cologne", "/m/1/"));
        parseData(teams(18, true));
        MainActivity activity = startMain().get();
        final ListView table = list(pages(activity).mTableFragment);
        final ListView fixtures = list(pages(activity).mFixturesFragment);
        // The child counts are checked first, and && skips the icon lookups until each list has
        // laid out its single row.
        waitFor(() -> table.getChildCount() == 1 && fixtures.getChildCount() == 1
                && hasIcon((ImageView) table.getChildAt(0).findViewById(R.id.image_view))
                && hasIcon((ImageView) fixtures.getChildAt(0).findViewById(R.id.image_view_1))
                && hasIcon((ImageView) fixtures.getChildAt(0).findViewById(R.id.image_view_2)));
        assertTrue(MyAplication.sTeamsOn);

        // Robolectric records the started activity without launching it, so the recorded intent is
        // used to build MatchDetailsActivity here.
        fixtures.performItemClick(fixtures.getChildAt(0), 0, 0);
        final MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> hasIcon((ImageView) details.findViewById(R.id.leftTeamImageView))
                && hasIcon((ImageView) details.findViewById(R.id.rightTeamImageView)));
    }

    @Test
    public void noIconWhenSwitchedOff() throws Exception {
        // Waiting for all 18 teams in the map shows the Parse answer was handled before the
        // missing icon is checked.
        assertFalse(hasIcon(tableIconOnceAnswered(teams(18, false), () -> MyAplication.sTeamsMap.size() == 18)));
    }

    @Test
    public void fewerThanEighteenTeamsLeaveTheMapEmpty() throws Exception {
        // Waits on sTeamsOn, not on the map, since the map is expected to stay at size 0 with 17
        // teams.
        ImageView icon = tableIconOnceAnswered(teams(17, true), () -> MyAplication.sTeamsOn);
        assertEquals(0, MyAplication.sTeamsMap.size());
        assertFalse(hasIcon(icon));
    }

    /** The table row's icon view, given Picasso half a second after the Parse answer shows. */
    private ImageView tableIconOnceAnswered(String data, final Callable<Boolean> answered) throws Exception {
        leaguePageWithSchalke();
        parseData(data);
        MainActivity activity = startMain().get();
        final ListView table = list(pages(activity).mTableFragment);
        waitFor(() -> table.getChildCount() == 1 && answered.call());
        // The real-time sleep gives image loading on other threads time to finish, and the one
        // looper round that follows sets any finished load on the view before it is returned.
        Thread.sleep(500);
        waitFor(() -> true);
        return (ImageView) table.getChildAt(0).findViewById(R.id.image_view);
    }
}
