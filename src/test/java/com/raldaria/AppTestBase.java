/*
 * Base for the app's Robolectric tests. Before each test it clears MyAplication's static state,
 * starts a SiteStub over a temporary site folder and a ParseStub over a temporary JSON file, and
 * after each test it stops both and resets Parse. Tests write pages with page() and Parse data
 * with parseData(), then start MainActivity with startMain(). They run the main looper with
 * waitFor() until background work shows in the views, and read the result back as text with
 * texts() and rows().
 */
package com.raldaria;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseTestHelper;
import com.raldaria.activity.MainActivity;
import com.raldaria.adapter.ViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubs.ParseStub;
import stubs.SiteStub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the two stand-ins on pages and data that each test writes, and runs the app against them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Site path of the league; page(LEAGUE + "/fixtures/all", …) writes
     * site/soccer/germany/bundesliga/fixtures/all/index.html.
     */
    protected static final String LEAGUE = "soccer/germany/bundesliga";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected SiteStub mSite;
    protected ParseStub mParse;
    protected Path mParseData;

    @Before
    public void startStandIns() throws Exception {
        // Pins the default zone, so shifted match times (16:30 on a page shown as 17:30 in
        // MainActivityTest) come out the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // These are statics and outlive a single test, so each test starts with no teams, the
        // switch off and the opening count at 0; MatchDetailsTest counts every third opening from
        // that 0.
        MyAplication.sTeamsMap.clear();
        MyAplication.sTeamsOn = false;
        MyAplication.sInterstitialNum = 0;
        mSite = new SiteStub(mFolder.newFolder("site").toPath());
        mSite.useAsProxy();
        // The file is written with an empty JSON object before ParseStub is built on it; tests
        // replace its content later through parseData, some while the stub is already running.
        mParseData = mFolder.newFile("data.json").toPath();
        parseData("{}");
        mParse = new ParseStub(1337, mParseData, Paths.get("stubs/parse/files"));
    }

    @After
    public void stopStandIns() {
        mSite.stop();
        mParse.stop();
        ParseTestHelper.reset();
    }

    protected void page(String path, String body) throws Exception {
        // Writes under the same site folder SiteStub was given, as <path>/index.html, creating
        // directories first; writing the same path again replaces the page, which MainActivityTest
        // does before a refresh.
        Path file = mFolder.getRoot().toPath().resolve("site").resolve(path).resolve("index.html");
        Files.createDirectories(file.getParent());
        Files.write(file, ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    protected void parseData(String json) throws Exception {
        Files.write(mParseData, json.getBytes(StandardCharsets.UTF_8));
    }

    /** A match row as the site writes it. */
    protected static String match(String min, String left, String score, String right, String href) {
        // A null href leaves the score as plain text; otherwise the score is wrapped in a link,
        // e.g. score "2 - 1" with href "/m/1/" becomes <a href="/m/1/">2 - 1</a>, the link
        // MatchDetailsTest follows to page m/1.
        String sco = href == null ? score : "<a href=\"" + href + "\">" + score + "</a>";
        return "<div class=\"row-gray\"><div class=\"min\">" + min + "</div><div class=\"ply\">" + left
                + "</div><div class=\"sco\">" + sco + "</div><div class=\"ply\">" + right + "</div></div>";
    }

    protected ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static ViewPagerAdapter pages(MainActivity activity) {
        // Reads the activity's private mViewPagerAdapter field by reflection; tests reach the tab
        // fragments through it.
        return ReflectionHelpers.getField(activity, "mViewPagerAdapter");
    }

    /** A tab's list. */
    protected static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    /** The message a tab shows when it has no rows. */
    protected static String message(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.textView)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, not looper time. Each round advances the paused main looper
        // by 50 ms so posted work runs, then checks the condition, so a condition already true
        // returns after one round. The 20 ms sleep lets work on other threads progress between
        // rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of every TextView in a view, in layout order, joined by "|". */
    protected static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // TextView subclasses count as texts and are not searched further. Other leaf views such
        // as ImageView add nothing, while an empty TextView still adds an empty slot between bars.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Each row of a list, through its adapter, as texts(). */
    protected static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh view for each position, with no recycled view. It
            // counts the adapter's rows, not the ListView's children, so rows not yet laid out are
            // still read.
            rows.add(texts(listView.getAdapter().getView(i, null, listView)));
        }
        return rows;
    }
}
