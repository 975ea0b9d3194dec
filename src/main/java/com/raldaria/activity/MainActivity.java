/*
 * Hosts the tabbed main screen: a toolbar, a ViewPager fed by the adapter's fragments, a sliding
 * tab strip and a banner ad. On creation it starts two independent Parse queries. One reads a
 * boolean flag from a fixed TeamsOn object; the other reads the Teams list, which fills the shared
 * name-to-icon map in MyAplication. The two queries can finish in either order, so each callback
 * calls refresh only once the map holds 18 entries, and refresh tells whichever fragments exist to
 * redraw. The refresh menu item rebuilds the pages and repeats both queries while the map is still
 * empty.
 */
package com.raldaria.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.raldaria.MyAplication;
import com.raldaria.R;
import com.raldaria.adapter.ViewPagerAdapter;
import com.raldaria.common.SlidingTabLayout;
import com.raldaria.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class MainActivity extends ActionBarActivity {

    private ViewPager mViewPager;
    /**
     * Holds the fragment references that refresh reaches into; the refresh menu action reattaches
     * this same instance rather than creating a new one.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Download TeamsOn table from Parse server.
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("TeamsOn");
        // Fetches one object by a fixed id; its on field decides whether icons are meant to be
        // drawn.
        parseQuery.getInBackground("DSOZMC9kIq", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    MyAplication.sTeamsOn = object.getBoolean("on");
                    // Redraws only if the Teams query has already filled the map; otherwise the
                    // Teams callback does the redraw when it completes.
                    if (MyAplication.sTeamsMap.size()==18) {
                        // If team icons map is ready for usage refresh
                        // UI to draw icons.
                        refresh();
                    }
                }
            }
        });

        //Download Teams table with custom team icons from Parse server.
        if (Utils.isNetworkAvailable(this)) {
            // Runs only when a network is available; the map then stays empty, which lets the
            // refresh menu item retry later.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Teams");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> teams, ParseException e) {
                    if (e == null) {
                        // Any other row count is ignored and leaves the map untouched; for
                        // example, 17 rows fill nothing.
                        if (teams.size() == 18) {
                            /* Fill the map with team names and team icons. */
                            for (int i = 0; i < teams.size(); i++) {
                                MyAplication.sTeamsMap.put(teams.get(i).getString("name"), teams.get(i).getParseFile("file"));
                            }
                            // Names are the map keys, so two rows with the same name leave 17
                            // entries and no redraw happens.
                            if (MyAplication.sTeamsMap.size()==18) {
                                //If team icons map is ready for usage refresh
                                // UI to draw icons.
                                refresh();
                            }
                        }
                    }
                }
            });
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        mSlidingTabLayout.setDistributeEvenly(true);
        // Every tab uses the same indicator color regardless of position.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        mSlidingTabLayout.setViewPager(mViewPager);

        AdView adView = (AdView) this.findViewById(R.id.ad_view);
        // The emulator and the listed test device get test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    // Refresh fragments UI to draw icons.
    public void refresh() {

        // Fragments that are still null are skipped; only the table fragment's refreshUI takes a
        // flag.
        if (mViewPagerAdapter.mTableFragment!=null) {
            mViewPagerAdapter.mTableFragment.refreshUI(true);
        }
        if (mViewPagerAdapter.mFixturesFragment!=null) {
            mViewPagerAdapter.mFixturesFragment.refreshUI();
        }
        if (mViewPagerAdapter.mResultsFragment!=null) {
            mViewPagerAdapter.mResultsFragment.refreshUI();
        }
        if (mViewPagerAdapter.mLiveFragment!=null) {
            mViewPagerAdapter.mLiveFragment.refreshUI();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Refresh data for the respective fragment.
            mViewPagerAdapter.refreshPages();
            // Pages are reset through the adapter first; the adapter is then reattached below so
            // the pager rebuilds its pages from it.
            mViewPagerAdapter.notifyDataSetChanged();
            // The current index is saved because setAdapter resets the pager to the first page; it
            // is restored right after.
            int currentItem = mViewPager.getCurrentItem();
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setCurrentItem(currentItem);
            // The tab strip builds its tabs from the pager's adapter, so it is bound again after
            // the adapter is reattached.
            mSlidingTabLayout.setViewPager(mViewPager);
            // Team data is downloaded again only when nothing is cached; a map that already has
            // some entries is not fetched again.
            if ((MyAplication.sTeamsMap.size()==0)&&(Utils.isNetworkAvailable(MainActivity.this))) {
                ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("TeamsOn");
                parseQuery.getInBackground("DSOZMC9kIq", new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            MyAplication.sTeamsOn = object.getBoolean("on");
                            if (MyAplication.sTeamsMap.size()==18) {
                                refresh();
                            }
                        }
                    }
                });

                // Same handling as in onCreate: exactly 18 rows fill the map and trigger a redraw.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Teams");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> teams, ParseException e) {
                        if (e == null) {
                            if (teams.size() == 18) {
                                for (int i = 0; i < teams.size(); i++) {
                                    MyAplication.sTeamsMap.put(teams.get(i).getString("name"), teams.get(i).getParseFile("file"));
                                }
                                if (MyAplication.sTeamsMap.size()==18) {
                                    refresh();
                                }
                            }
                        }
                    }
                });
            }
        }
        // The superclass result is returned even for the handled refresh item.
        return super.onOptionsItemSelected(item);
    }

}
