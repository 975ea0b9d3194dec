/*
 * Supplies the four tabs of a ViewPager: table, fixtures, results and live. Each fragment is
 * created the first time its position is requested, and that cached instance is returned
 * afterwards. refreshPages drops all four references, so the next getItem for any position builds
 * a new fragment.
 */
package com.raldaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raldaria.fragment.FixturesFragment;
import com.raldaria.fragment.LiveFragment;
import com.raldaria.fragment.ResultsFragment;
import com.raldaria.fragment.TableFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Public so callers can reach the cached fragments directly. Each stays null until getItem
     * first creates it, and returns to null after refreshPages.
     */
    public TableFragment mTableFragment;
    public FixturesFragment mFixturesFragment;
    public ResultsFragment mResultsFragment;
    public LiveFragment mLiveFragment;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                if (mTableFragment == null)
                    mTableFragment = new TableFragment();
                fragment = mTableFragment;
                break;
            case 1:
                if (mFixturesFragment == null)
                    mFixturesFragment = new FixturesFragment();
                fragment = mFixturesFragment;
                break;
            case 2:
                if (mResultsFragment == null)
                    mResultsFragment = new ResultsFragment();
                fragment = mResultsFragment;
                break;
            case 3:
                if (mLiveFragment == null)
                    mLiveFragment = new LiveFragment();
                fragment = mLiveFragment;
                break;
        }

        // Positions outside 0 to 3 match no case and return null.
        return fragment;
    }

    @Override
    public int getCount() {

        // Fixed at four; it must stay in step with the cases in getItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for any position outside 0 to 3.
        String title = "";
        switch (position) {
            case 0:
                title = "Table";
                break;
            case 1:
                title = "Fixtures";
                break;
            case 2:
                title = "Results";
                break;
            case 3:
                title = "Live";
                break;
        }
        return title;
    }

    public void refreshPages()
    {
        mTableFragment = null;
        mFixturesFragment = null;
        mResultsFragment = null;
        mLiveFragment = null;
    }

}
