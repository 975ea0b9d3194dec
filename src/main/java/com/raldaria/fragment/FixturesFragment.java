/*
 * Downloads the fixtures page with Jsoup on a background AsyncTask and turns its divs into Match
 * rows: date headers and upcoming matches. It shows them in a ListView through
 * DatesMatchesAdapter. The task fills the synchronized mAsyncMatches, and each publishProgress
 * makes refreshUI copy that list into mMatches, the list the adapter wraps, on the UI thread. The
 * task is started once per fragment instance, and later view creations reuse its stored rows and
 * the mInternetConnection flag to pick the status message. Tapping a match row copies its fields
 * into MyAplication statics and opens MatchDetailsActivity.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FixturesFragment extends Fragment {
	/**
	 * Backing list of the adapter; it is changed only on the UI thread, where refreshUI replaces
	 * its whole content from mAsyncMatches.
	 */
	private ArrayList<Match> mMatches = new ArrayList<>();
	private DatesMatchesAdapter mDatesMatchesAdapter;
	/**
	 * Written by the background task and read on the UI thread by refreshUI and the message
	 * checks, hence the synchronized wrapper.
	 */
	private List<Match> mAsyncMatches = Collections.synchronizedList(new ArrayList<Match>());
	private FixturesLiveScore mFixturesLiveScore = null;
	private TextView mTextView;
	private ProgressBar mProgressBar;
	/**
	 * Set false when the download throws IOException; together with the row count it chooses
	 * between "No Internet connection!" and "No fixtures available!".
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
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Match match = (Match) parent.getItemAtPosition(position);
				// The intent carries no extras, so the static fields below must be set before
				// startActivity for the details screen to get this match.
				if (!match.matchDetailsURL.equals("")) {
					final Intent intent = new Intent(view.getContext(), MatchDetailsActivity.class);
					MyAplication.sTime = match.time;
					MyAplication.sLeftTeam = match.leftTeam;
					MyAplication.sScore = match.score;
					MyAplication.sRightTeam = match.rightTeam;
					MyAplication.sMatchDetailsUrl = match.matchDetailsURL;
					view.getContext().startActivity(intent);
				} else {
					// A row with a date is a date header, so tapping it does nothing; only a match
					// row without a link shows the toast.
					if (match.date.equals(""))
						Toast.makeText(view.getContext(), "No match details available!", Toast.LENGTH_LONG).show();
				}
			}
		});
		mTextView = (TextView) view.findViewById(R.id.textView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The download starts only on the first view creation; after that mMatches still feeds the
		// new adapter and only the status text has to be restored.
		if (mFixturesLiveScore == null) {
			mFixturesLiveScore = new FixturesLiveScore();
			mFixturesLiveScore.execute();
		} else {
			if (mAsyncMatches.size() == 0 && mInternetConnection)
				mTextView.setText("No fixtures available!");
			else if (!mInternetConnection)
				mTextView.setText("No Internet connection!");
		}
		return view;
	}

	/**
	 * Called on the UI thread from onProgressUpdate and onPostExecute; each call copies every row
	 * gathered so far, and the first call hides the progress bar.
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
		// An unfinished task is cancelled and dropped so the next onCreateView starts a new
		// download; a finished one is kept so its rows are reused.
		if (!mFixturesLiveScore.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mFixturesLiveScore.cancel(true);
			mFixturesLiveScore = null;
		}
	}

	private class FixturesLiveScore extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared and reset first, so a new run never shows rows or the message of an earlier fetch.
			mAsyncMatches.clear();
			mInternetConnection = true;
			try {
				// The page is the base URL from resources plus "/fixtures/all/"; if it cannot be
				// fetched the list stays empty and the flag goes false.
				Document doc = Jsoup.connect(getString(R.string.url) + "/fixtures/all/").get();
				Elements divs = doc.getElementsByTag("div");
				// Each div is tested twice, once as a date header and once as a match row, and the
				// two tests do not exclude each other.
				for (Element div : divs) {
					// Divs with class mt4 are never taken as headers; a div with both row and
					// row-tall becomes a header row whose only field is its text as the date.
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
						if (time.size() > 0) {
							// Only colon times are converted; any other text in the min element is
							// copied unchanged.
							if (time.text().contains(":")) {
								// Convert the kick-off time from the site's time zone to the device's
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
								// Example: "20:30" read as GMT-1 is 21:30 UTC, which the device
								// zone GMT+2 formats as "23:30". If parsing fails, the current
								// time is formatted instead.
								sdf.setTimeZone(TimeZone.getTimeZone("GMT-1"));
								Date date = new Date();
								try {
									date = sdf.parse(time.text());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								sdf.setTimeZone(new GregorianCalendar().getTimeZone());
								tmpMatch.time = sdf.format(date);
							} else tmpMatch.time = time.text();
						}
						Elements teams = div.getElementsByClass("ply");
						if (teams.size() > 1) {
							tmpMatch.leftTeam = teams.get(0).text();
							// Four long club names are shortened for display, and every other name
							// stays as the page gives it; the same mapping is applied to the right
							// team.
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
						if (score.size() > 0) {
							// "? - ?" marks a match with no score yet and is shown as "-".
							if (score.text().equals("? - ?"))
								tmpMatch.score = "-";
							else tmpMatch.score = score.text();
						}
						Elements matchDetails = div.getElementsByTag("a");
						if (matchDetails.size() > 0) {
							// Only the first link in the row is taken as its details URL.
							tmpMatch.matchDetailsURL = matchDetails.get(0).attr("href");
						}
						// A match row is dropped if its score or either team equals the empty
						// string; each kept row is pushed to the screen at once.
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
			// Header rows count toward the size, so "No fixtures available!" appears only when the
			// download worked but nothing at all was parsed.
			if (mAsyncMatches.size() == 0 && mInternetConnection)
				mTextView.setText("No fixtures available!");
			else if (!mInternetConnection)
				mTextView.setText("No Internet connection!");
		}
	}
}
