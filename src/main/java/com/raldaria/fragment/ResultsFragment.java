/*
 * Downloads the results page with Jsoup in the background and turns its divs into date-header and
 * finished-match rows for a ListView backed by DatesMatchesAdapter. The worker thread appends to
 * the synchronized mAsyncMatches and calls publishProgress per row, and refreshUI then copies that
 * list into mMatches, which the adapter wraps, on the UI thread. The task runs once per fragment
 * instance unless onDetach cancels it unfinished; rebuilt views reuse the stored rows and
 * mInternetConnection for the status text. Tapping a match with a link stores its fields in
 * MyAplication statics and opens MatchDetailsActivity.
 */
package com.raldaria.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaria.MyAplication;
import com.raldaria.R;
import com.raldaria.activity.MatchDetailsActivity;
import com.raldaria.adapter.DatesMatchesAdapter;
import com.raldaria.model.Match;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResultsFragment extends Fragment {
	private ArrayList<Match> mMatches = new ArrayList<>();
	private DatesMatchesAdapter mDatesMatchesAdapter;
	/**
	 * Shared between the worker thread and the UI thread, hence the synchronized wrapper.
	 */
	private List<Match> mAsyncMatches = Collections.synchronizedList(new ArrayList<Match>());
	private ResultsLiveScore mResultsLiveScore = null;
	private TextView mTextView;
	private ProgressBar mProgressBar;
	/**
	 * Set false on IOException, which selects "No Internet connection!" instead of "No results
	 * available!".
	 */
	private boolean mInternetConnection = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fixtures_results, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		mDatesMatchesAdapter = new DatesMatchesAdapter(mMatches, view.getContext());
		listView.setAdapter(mDatesMatchesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Match match = (Match) parent.getItemAtPosition(position);
				// Static fields are the only data handed to the details screen, so they are set
				// before startActivity.
				if (!match.matchDetailsURL.equals("")) {
					final Intent intent = new Intent(view.getContext(), MatchDetailsActivity.class);
					MyAplication.sTime = match.time;
					MyAplication.sLeftTeam = match.leftTeam;
					MyAplication.sScore = match.score;
					MyAplication.sRightTeam = match.rightTeam;
					MyAplication.sMatchDetailsUrl = match.matchDetailsURL;
					view.getContext().startActivity(intent);
				} else {
					// Date header rows are ignored on tap; only a match row without a link shows
					// the toast.
					if (match.date.equals(""))
						Toast.makeText(view.getContext(), "No match details available!", Toast.LENGTH_LONG).show();
				}
			}
		});
		mTextView = (TextView) view.findViewById(R.id.textView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The first view creation starts the download; later ones keep mMatches and only restore
		// the status message.
		if (mResultsLiveScore == null) {
			mResultsLiveScore = new ResultsLiveScore();
			mResultsLiveScore.execute();
		} else {
			if (mAsyncMatches.size() == 0 && mInternetConnection)
				mTextView.setText("No results available!");
			else if (!mInternetConnection)
				mTextView.setText("No Internet connection!");
		}
		return view;
	}

	/**
	 * Runs on the UI thread after each row and at the end; it copies all rows gathered so far and
	 * hides the progress bar on the first call.
	 */
	public void refreshUI() {
		mMatches.clear();
		mMatches.addAll(mAsyncMatches);
		mDatesMatchesAdapter.notifyDataSetChanged();
		if (mProgressBar.getVisibility() == View.VISIBLE)
			mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// An unfinished task is cancelled and cleared so the next view creation starts over; a
		// finished one is kept so its rows are reused.
		if (!mResultsLiveScore.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mResultsLiveScore.cancel(true);
			mResultsLiveScore = null;
		}
	}

	private class ResultsLiveScore extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared and reset first, so a new run shows no rows or message from a previous fetch.
			mAsyncMatches.clear();
			mInternetConnection = true;
			try {
				// The page is the base URL plus "/results/all/"; if it cannot be fetched nothing
				// is added and the flag goes false.
				Document doc = Jsoup.connect(getString(R.string.url) + "/results/all/").get();
				Elements divs = doc.getElementsByTag("div");
				for (Element div : divs) {
					// Headers and matches are tested independently per div; mt4 divs are never
					// headers, and a div with row and row-tall becomes a header holding its text
					// as the date.
					if (!div.hasClass("mt4"))
						if (div.hasClass("row") && div.hasClass("row-tall")) {
							Match tmpMatch = new Match();
							tmpMatch.date = div.text();
							mAsyncMatches.add(tmpMatch);
							publishProgress();
						}
					if (div.hasClass("row-gray")) {
						Match tmpMatch = new Match();
						Elements time = div.getElementsByClass("min");
						// The time text is copied unchanged, with no time zone conversion.
						if (time.size() > 0)
							tmpMatch.time = time.text();
						Elements teams = div.getElementsByClass("ply");
						if (teams.size() > 1) {
							tmpMatch.leftTeam = teams.get(0).text();
							// Four long club names are shortened for display; the right team gets
							// the same mapping.
							if (tmpMatch.leftTeam.equals("Schalke 04"))
								tmpMatch.leftTeam = "Schalke";
							else if (tmpMatch.leftTeam.equals("FC Cologne"))
								tmpMatch.leftTeam = "Köln";
							else if (tmpMatch.leftTeam.equals("Hannover 96"))
								tmpMatch.leftTeam = "Hannover";
							else if (tmpMatch.leftTeam.equals("Mainz 05"))
								tmpMatch.leftTeam = "Mainz";
							tmpMatch.rightTeam = teams.get(1).text();
							if (tmpMatch.rightTeam.equals("Schalke 04"))
								tmpMatch.rightTeam = "Schalke";
							else if (tmpMatch.rightTeam.equals("FC Cologne"))
								tmpMatch.rightTeam = "Köln";
							else if (tmpMatch.rightTeam.equals("Hannover 96"))
								tmpMatch.rightTeam = "Hannover";
							else if (tmpMatch.rightTeam.equals("Mainz 05"))
								tmpMatch.rightTeam = "Mainz";
						}
						Elements score = div.getElementsByClass("sco");
						// The score is kept exactly as shown on the page.
						if (score.size() > 0)
							tmpMatch.score = score.text();
						Elements matchDetails = div.getElementsByTag("a");
						if (matchDetails.size() > 0) {
							tmpMatch.matchDetailsURL = matchDetails.get(0).attr("href");
						}
						// A row is dropped if its score or either team equals the empty string;
						// kept rows reach the screen one by one.
						if (!"".equals(tmpMatch.score) && !"".equals(tmpMatch.rightTeam) && !"".equals(tmpMatch.leftTeam)) {
							mAsyncMatches.add(tmpMatch);
							publishProgress();
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				mInternetConnection = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			refreshUI();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			refreshUI();
			// Header rows count toward the size, so the empty message shows only when nothing was
			// parsed from a successful download.
			if (mAsyncMatches.size() == 0 && mInternetConnection)
				mTextView.setText("No results available!");
			else if (!mInternetConnection)
				mTextView.setText("No Internet connection!");
		}
	}
}
