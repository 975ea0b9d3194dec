package com.raldaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldaria.activity.MainActivity;
import com.raldaria.activity.MatchDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import stubs.ParseStub;
import stubs.SiteStub;

import static com.raldaria.AppTestBase.list;
import static com.raldaria.AppTestBase.message;
import static com.raldaria.AppTestBase.pages;
import static com.raldaria.AppTestBase.rows;
import static com.raldaria.AppTestBase.texts;
import static com.raldaria.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): runs MainActivity, through the real MyAplication, under
 * Robolectric against the two stand-ins on their sample data in stubs/, prints what each tab shows
 * and saves a PNG of each tab under target/; then it opens the first live match and does the same
 * for each section of its details. It is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    @Test
    public void start() throws Exception {
        SiteStub site = new SiteStub(Paths.get("stubs/site"));
        // The proxy is set before MainActivity is built, because building it with setup() can
        // already start the app's requests to the site.
        site.useAsProxy();
        // The port is fixed, so HttpServer.create throws a BindException when another run still
        // holds 1337.
        ParseStub parse = new ParseStub(1337, Paths.get("stubs/parse/data.json"), Paths.get("stubs/parse/files"));
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            waitFor(() -> MyAplication.sTeamsMap.size() == 18);
            for (int tab = 0; tab < 4; tab++) {
                // With no smooth scroll the page changes at once, so the wait below checks the new
                // tab rather than one mid-scroll.
                pager.setCurrentItem(tab, false);
                final Fragment fragment = pages(activity).getItem(tab);
                // A tab shows either rows or a message in their place, so waiting on only one of
                // them would hang on the other kind of tab.
                waitFor(() -> fragment.getView() != null && (list(fragment).getCount() > 0 || message(fragment).length() > 0));
                settle();
                String title = String.valueOf(pages(activity).getPageTitle(tab));
                System.out.println("== " + title + " " + message(fragment));
                for (String row : rows(list(fragment))) {
                    System.out.println(row);
                }
                screenshot(activity.getWindow().getDecorView(), "target/start-" + tab + "-" + title.toLowerCase() + ".png");
            }
            // Opens the first live match as a tap does, and shows each section that it offers.
            ListView live = list(pages(activity).mLiveFragment);
            // This needs at least one live match in the sample data, since getChildAt(0) is the
            // first row that is laid out.
            live.performItemClick(live.getChildAt(0), 0, 0);
            // getNextStartedActivity gives the Intent that the tap started, with its extras, or
            // null if the tap started nothing.
            final MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            Spinner spinner = (Spinner) details.findViewById(R.id.spinner);
            System.out.println("== " + texts(details.findViewById(R.id.timeTextView)) + " "
                    + texts((ViewGroup) details.findViewById(R.id.leftTeamTextView).getParent()));
            for (int section = 0; section < spinner.getCount(); section++) {
                // Each selection is followed by settle() so that the list has been refilled before
                // it is printed.
                spinner.setSelection(section);
                settle();
                System.out.println("== " + ((TextView) details.findViewById(R.id.text_view)).getText());
                for (String row : rows((ListView) details.findViewById(R.id.list_view))) {
                    System.out.println(row);
                }
                screenshot(details.getWindow().getDecorView(), "target/start-details-" + section + ".png");
            }
        } finally {
            // Both servers are stopped even after a failure, so the fixed port is free for the
            // next run.
            site.stop();
            parse.stop();
        }
    }

    /** Gives the last rows and the icons a second to arrive. */
    private static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void screenshot(View view, String file) throws Exception {
        // createBitmap throws when the width or height is 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target/ must exist.
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
