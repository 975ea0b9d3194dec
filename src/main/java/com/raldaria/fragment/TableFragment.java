/*
 * Shows a table of team standings scraped from a web page. onCreateView binds the list, adapter
 * and status views, then starts one background task that downloads the page with Jsoup and turns
 * each matching row into a TeamStatistic. The task's worker thread writes rows into
 * mAsyncTeamStatistics, and the UI thread copies them into the adapter's list through refreshUI.
 * mInternetConnection is set to false on a download failure and read when the task ends. refreshUI
 * relies on the views and adapter set up in onCreateView.
 */
package com.raldaria.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldaria.R;
import com.raldaria.adapter.TableAdapter;
import com.raldaria.model.TeamStatistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TableFragment extends Fragment {

    private ProgressBar mProgressBar;
    private TextView mTextView;
    private ListView mListView;
    private TableAdapter mTableAdapter;
    private ArrayList<TeamStatistic> mTeamStatistics = new ArrayList<>();
    /**
     * The worker thread adds to this list while refreshUI reads it on the UI thread, hence the
     * synchronized wrapper.
     */
    private List<TeamStatistic> mAsyncTeamStatistics = Collections.synchronizedList(new ArrayList<TeamStatistic>());

    /**
     * A finished task stays here and onDetach only nulls a cancelled one, so a later onCreateView
     * on this instance does not download again.
     */
    private TableLiveScore mTableLiveScore = null;
    private boolean mInternetConnection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_table, container, false);

        mInternetConnection = true;

        mListView = (ListView) rootView.findViewById(R.id.listView);
        // The adapter wraps mTeamStatistics itself, so refreshUI must change that list in place
        // rather than replace it.
        mTableAdapter = new TableAdapter(rootView.getContext(), mTeamStatistics);
        mListView.setAdapter(mTableAdapter);

        mTextView = (TextView) rootView.findViewById(R.id.textView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        if (mTableLiveScore == null) {
            mTableLiveScore = new TableLiveScore();
            mTableLiveScore.execute();
        }

        return rootView;

    }

    /**
     * Every call shown passes false; only true also forces the list views to redraw.
     */
    public void refreshUI(boolean teams) {

        mTeamStatistics.clear();
        mTeamStatistics.addAll(mAsyncTeamStatistics);
        mTableAdapter.notifyDataSetChanged();
        if (teams) {
            mListView.invalidateViews();
            mListView.refreshDrawableState();
        }
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only an unfinished task is cancelled and dropped, which lets the next onCreateView start
        // a fresh one.
        if (!mTableLiveScore.getStatus().equals(AsyncTask.Status.FINISHED)) {
            mTableLiveScore.cancel(true);
            mTableLiveScore = null;
        }
    }

    private class TableLiveScore extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until the first refreshUI call hides it.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            int position;

            // Clearing first keeps a re-run of the task from appending rows after old ones.
            mAsyncTeamStatistics.clear();

            try {
                Document doc = Jsoup.connect(getString(R.string.url)).get();
                // This collects every div on the page, nested ones included, and the row filter
                // below picks out the table rows.
                Elements divs = doc.getElementsByTag("div");

                //For every table row on the page
                position = 1;
                for (Element div : divs) {

                    // Data rows carry the row-gray class, and the heading row, which also has
                    // title, is skipped.
                    if (div.hasClass("row-gray") && !div.hasClass("title")) {
                        //Break individual row into cells
                        Elements teamData = div.getElementsByTag("div");
                        // Jsoup counts the row div itself at index 0, and get(10) is read below,
                        // so rows with fewer than 11 divs are skipped.
                        if (teamData.size() > 10) {

                            TeamStatistic tmpTeamStatistic = new TeamStatistic();

                            // Rank comes from the order of accepted rows, not from the page: the
                            // first kept row gets "1", the second "2".
                            tmpTeamStatistic.rank = String.valueOf(position++);
                            tmpTeamStatistic.team = teamData.get(2).text();
                            // Only these four names are replaced with a shorter form, and every
                            // other name is kept as scraped.
                            if (tmpTeamStatistic.team.equals("Schalke 04")) tmpTeamStatistic.team = "Schalke";
                            else if (tmpTeamStatistic.team.equals("FC Cologne")) tmpTeamStatistic.team = "Köln";
                            else if (tmpTeamStatistic.team.equals("Hannover 96")) tmpTeamStatistic.team = "Hannover";
                            else if (tmpTeamStatistic.team.equals("Mainz 05")) tmpTeamStatistic.team = "Mainz";
                            tmpTeamStatistic.played = teamData.get(3).text();
                            tmpTeamStatistic.wins = teamData.get(4).text();
                            tmpTeamStatistic.draws = teamData.get(5).text();
                            tmpTeamStatistic.losses = teamData.get(6).text();
                            tmpTeamStatistic.goalsFor = teamData.get(7).text();
                            tmpTeamStatistic.goalsAgainst = teamData.get(8).text();
                            tmpTeamStatistic.goalsDifference = teamData.get(9).text();
                            tmpTeamStatistic.points = teamData.get(10).text();

                            mAsyncTeamStatistics.add(tmpTeamStatistic);

                            // Each parsed row triggers onProgressUpdate on the UI thread, so the
                            // list fills in as parsing goes on.
                            publishProgress();

                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Rows parsed before the failure remain in the list and are shown.
                mInternetConnection = false;
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            refreshUI(false);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // If no row was parsed, for example after a failure, no progress update ran, so only
            // this call hides the progress bar.
            refreshUI(false);

            // The message appears only after an IOException, so a page with no matching rows shows
            // an empty list and no text.
            if (!mInternetConnection) mTextView.setText("No Internet connection!");

        }
    }
}
