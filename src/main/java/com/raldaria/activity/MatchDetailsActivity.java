/*
 * Shows one match. The header comes from the static MyAplication fields set before launch. The
 * body comes from the match page on livescore.com, fetched and parsed with Jsoup in a background
 * task. Parsing walks every div once, collecting events, formations, line-ups, substitutions,
 * coaches and statistics into the activity's fields. When it ends, setUI lists the non-empty
 * sections in a spinner and shows the first one by default, and each spinner pick swaps the
 * ListView adapter for that section. A shared counter loads an interstitial on every third opening
 * and shows it when the screen is destroyed.
 */
package com.raldaria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldaria.MyAplication;
import com.raldaria.R;
import com.raldaria.adapter.FormationsCoachesAdapter;
import com.raldaria.adapter.LineUpsAdapter;
import com.raldaria.adapter.MatchDetailsAdapter;
import com.raldaria.adapter.StatisticsAdapter;
import com.raldaria.adapter.SubstitutionsAdapter;
import com.raldaria.model.FormationsCoaches;
import com.raldaria.model.LineUp;
import com.raldaria.model.MatchDetail;
import com.raldaria.model.MatchStatistic;
import com.raldaria.model.Substitution;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MatchDetailsActivity extends Activity {

    private CardView mCardView;
    private CardView mCardViewSpinner;
    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Path appended to the livescore.com base address; it is read once from the shared field at
     * creation.
     */
    private String mMatchDetailsURL;

    /**
     * These result fields are assigned by the background task and stay null until it runs, so
     * setUI and the selection handlers depend on the task having started and finished first.
     */
    private ArrayList<MatchDetail> mMatchDetails;
    private FormationsCoaches mFormations, mCoaches;
    private ArrayList<LineUp> mLineUps;
    private ArrayList<Substitution> mSubstitutions;
    private ArrayList<MatchStatistic> mMatchStatistics;

    private Spinner mSpinner;
    private TextView mTextView;
    private ArrayList<String> mSpinnerList;
    /**
     * Set once a default section is shown, so later non-empty sections in setUI are only listed,
     * not displayed.
     */
    private boolean mSelected = false;
    /**
     * Cleared when the fetch fails; it chooses between the two empty-state messages.
     */
    private boolean mInternetConnection = true;

    private Context mContext;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_details);

        mContext = this;

        mMatchDetailsURL = MyAplication.sMatchDetailsUrl;

        TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTextView.setText(MyAplication.sTime);
        TextView leftTeamTextView = (TextView) findViewById(R.id.leftTeamTextView);
        leftTeamTextView.setText(MyAplication.sLeftTeam);
        TextView scoreTextView = (TextView) findViewById(R.id.scoreTextView);
        scoreTextView.setText(MyAplication.sScore);
        TextView rightTeamTextView = (TextView) findViewById(R.id.rightTeamTextView);
        rightTeamTextView.setText(MyAplication.sRightTeam);

        // Draw team icons if available.
        if ((MyAplication.sTeamsOn)&&(MyAplication.sTeamsMap.size()==18)) {
            ImageView leftTeamImageView = (ImageView) findViewById(R.id.leftTeamImageView);
            Picasso.with(this).load(MyAplication.sTeamsMap.get(MyAplication.sLeftTeam).getUrl()).into(leftTeamImageView);
            ImageView rightTeamImageView = (ImageView) findViewById(R.id.rightTeamImageView);
            Picasso.with(this).load(MyAplication.sTeamsMap.get(MyAplication.sRightTeam).getUrl()).into(rightTeamImageView);
        }

        mCardViewSpinner = (CardView) findViewById(R.id.chooseCardView);
        mCardView = (CardView) findViewById(R.id.card_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mTextView = (TextView) findViewById(R.id.text_view);

        mSpinner = (Spinner) findViewById(R.id.spinner);
        // Dispatch is by label text, so these case strings must match exactly the labels that
        // setUI adds.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // mSpinnerList is built before the adapter is set, so it already exists whenever a
                // selection arrives.
                switch (mSpinnerList.get(position)) {

                    case "Match details":   onMatchDetailsSelected();
                                            break;
                    case "Formations":      onFormationsSelected();
                                            break;
                    case "Line-ups":        onLineUpsSelected();
                                            break;
                    case "Substitutions":   onSubstitutionsSelected();
                                            break;
                    case "Coaches":         onCoachesSelected();
                                            break;
                    case "Statistics":      onStatisticsSelected();
                                            break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        AdView adView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);

        // Load interstitial banner on every third opening.
        if (MyAplication.sInterstitialNum == 2) {
            // The counter cycles 0, 1, 2 across openings in this process. The first and second
            // openings only advance it; the third sees 2, loads an ad and wraps the counter back
            // to 0.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            mInterstitialAd.loadAd(adRequest);
        }
        MyAplication.sInterstitialNum = (MyAplication.sInterstitialNum + 1) % 3;

        // The parsed results are consumed in onPostExecute, which calls setUI.
        new MatchDetailsLiveScore().execute();
    }

    // Display interstitial banner.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The ad is shown only if it finished loading before the screen closed; otherwise it is
        // dropped.
        if ((mInterstitialAd!=null)&&(mInterstitialAd.isLoaded())) {
            mInterstitialAd.show();
        }
    }

    /**
     * The order of the checks below sets both the spinner order and the default section. For
     * example, with no events but with formations present, Formations is listed first and shown.
     */
    public void setUI() {

        mProgressBar.setVisibility(View.GONE);

        mSpinnerList = new ArrayList<>();

        // Build a list for Spinner and select default option.
        if (mMatchDetails.size()>0) {

            mSpinnerList.add("Match details");

            onMatchDetailsSelected();
            mSelected = true;
        }

        // Formations count as present when the left-team text is non-empty; the right side is not
        // checked.
        if (!mFormations.leftTeam.equals("")) {

            mSpinnerList.add("Formations");

            if (!mSelected) {
                onFormationsSelected();
                mSelected = true;
            }
        }

        if (mLineUps.size()>0) {

            mSpinnerList.add("Line-ups");

            if (!mSelected) {
                onLineUpsSelected();
                mSelected = true;
            }
        }

        if (mSubstitutions.size()>0) {

            mSpinnerList.add("Substitutions");

            if (!mSelected) {
                onSubstitutionsSelected();
                mSelected = true;
            }
        }

        if (!mCoaches.leftTeam.equals("")) {

            mSpinnerList.add("Coaches");

            if (!mSelected) {
                onCoachesSelected();
                mSelected = true;
            }
        }

        if (mMatchStatistics.size()>0) {

            mSpinnerList.add("Statistics");

            if (!mSelected) {
                onStatisticsSelected();
                mSelected = true;
            }
        }

        // The cards are made visible only when at least one section exists. Setting the adapter
        // also makes the spinner report position 0, which shows that first section again.
        if (mSpinnerList.size()>0) {

            mCardView.setVisibility(View.VISIBLE);
            mCardViewSpinner.setVisibility(View.VISIBLE);
            mSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, mSpinnerList));
        }
        else {

            // A different view from mTextView, used only for the empty-state message.
            TextView textView = (TextView) findViewById(R.id.textView);

            // A failed fetch and a page with nothing parsable both end up here; the flag tells
            // them apart.
            if (!mInternetConnection) {
                textView.setText("No Internet connection!");
            }
            else {
                textView.setText("No match details available!");
            }
        }
    }

    private void onMatchDetailsSelected() {

        mTextView.setText("Match details:");
        mListView.setAdapter(new MatchDetailsAdapter(mContext, mMatchDetails));
    }

    private void onFormationsSelected() {

        mTextView.setText("Formations:");
        // The adapter takes a list, so the single formations object is wrapped in a one-element
        // list.
        ArrayList<FormationsCoaches> tmpFormations = new ArrayList<>();
        tmpFormations.add(mFormations);
        mListView.setAdapter(new FormationsCoachesAdapter(mContext, tmpFormations));
    }

    private void onLineUpsSelected() {

        mTextView.setText("Line-ups:");
        mListView.setAdapter(new LineUpsAdapter(mContext, mLineUps));
    }

    private void onSubstitutionsSelected() {

        mTextView.setText("Substitutions:");
        mListView.setAdapter(new SubstitutionsAdapter(mContext, mSubstitutions));
    }

    private void onCoachesSelected() {

        mTextView.setText("Coaches:");
        ArrayList<FormationsCoaches> tmpCoaches = new ArrayList<>();
        tmpCoaches.add(mCoaches);
        // Wrapped the same way as formations, since both use one adapter.
        mListView.setAdapter(new FormationsCoachesAdapter(mContext, tmpCoaches));
    }

    private void onStatisticsSelected() {

        mTextView.setText("Statistics:");
        mListView.setAdapter(new StatisticsAdapter(mContext, mMatchStatistics));
    }

    /**
     * The String parameter and result types carry nothing: execute gets no arguments and
     * doInBackground always returns null.
     */
    private class MatchDetailsLiveScore extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // New empty containers are created before the fetch, so after a failure setUI sees
            // empty data rather than null.
            mMatchDetails = new ArrayList<>();
            mFormations = new FormationsCoaches();
            mLineUps = new ArrayList<>();
            mSubstitutions = new ArrayList<>();
            mCoaches = new FormationsCoaches();
            mMatchStatistics = new ArrayList<>();

            try {
                // A blocking request; any IOException from it is treated as having no connection.
                Document doc = Jsoup.connect("http://www.livescore.com/" + mMatchDetailsURL).get();

                // All divs in document order, nested ones included; the section tracking below
                // depends on that order.
                Elements divs = doc.getElementsByTag("div");

                // Text of the latest section heading row, such as "line-ups :"; the switch below
                // uses it to route later gray rows.
                String section = "";

                for (Element div:divs) {

                    // Event rows are gray and not marked bn, and neither the row nor its parent is
                    // hidden.
                    if ((!div.parent().hasClass("hidden"))&&(div.hasClass("row-gray"))&&(!div.hasClass("hidden"))&&(!div.hasClass("bn"))) {

                        MatchDetail tmpMatchDetail = new MatchDetail();
                        Elements ply = div.getElementsByClass("ply");
                        Element player = null;

                        // An event row has a left and a right ply cell, and the non-empty one
                        // gives the side. For example, an empty left cell and a named right cell
                        // give side right, with the player taken from index 1.
                        if (ply.size()>1) {
                            if (!ply.get(0).text().equals("")) {
                                tmpMatchDetail.side = "left";
                                player = ply.get(0);
                            }
                            else {
                                tmpMatchDetail.side = "right";
                                player = ply.get(1);
                            }
                        }

                        // A row without two "ply" cells has no player and yields no event.
                        if (player != null) {
                            // Name spans give the player, or the assist when they are also marked
                            // assist. Icon spans set the action, with redyellowcard also counted
                            // as a red card. A non-empty ml4 span marks a penalty.
                            Elements spans = player.getElementsByTag("span");
                            for (Element span:spans) {
                                if (span.hasClass("name")) {
                                    if (span.hasClass("assist")) {
                                        tmpMatchDetail.assistPlayer = span.text();
                                    }
                                    else {
                                        tmpMatchDetail.player = span.text();
                                    }
                                }
                                else if (span.hasClass("goal")) {
                                    tmpMatchDetail.action = "goal";
                                }
                                else if (span.hasClass("goal-miss")) {
                                    tmpMatchDetail.action = "goal-miss";
                                }
                                else if (span.hasClass("yellowcard")) {
                                    tmpMatchDetail.action = "yellow card";
                                }
                                else if (span.hasClass("redyellowcard")) {
                                    tmpMatchDetail.action = "red card";
                                }
                                else if (span.hasClass("redcard")) {
                                    tmpMatchDetail.action = "red card";
                                }
                                if (span.hasClass("ml4")) {
                                    if (!span.text().equals("")) {
                                        tmpMatchDetail.penal = true;
                                    }
                                }
                            }
                        }

                        // Rows where no name span set a player are dropped.
                        if (!tmpMatchDetail.player.equals("")) {
                            Elements min = div.getElementsByClass("min");
                            tmpMatchDetail.min = min.text();
                            // The score is overwritten only when the row shows one.
                            Elements score = div.getElementsByClass("sco");
                            if (!score.text().equals("")) {
                                tmpMatchDetail.score = score.text();
                            }
                            mMatchDetails.add(tmpMatchDetail);
                        }
                    }

                    // Until the first event is found, any row div sets the section; after that,
                    // only rows that also have the mt4 and bt classes do.
                    if (mMatchDetails.size()>0) {
                        if ((div.hasClass("row"))&&(div.hasClass("mt4"))&&(div.hasClass("bt"))) {
                            section = div.text();
                        }
                    }
                    else if (div.hasClass("row")) {
                        section = div.text();
                    }

                    // The same gray rows are also routed by section, so one row can add both an
                    // event and a section entry.
                    if ((div.hasClass("row-gray"))&&(!div.hasClass("bn"))) {

                        Elements col1 = div.getElementsByClass("col-1");
                        Elements col5 = div.getElementsByClass("col-5");

                        switch (section) {
                            // A substitution needs two minute cells and two player cells. In each
                            // player cell, the divs at index 1 and 2 hold the outgoing and
                            // incoming players, and a minute is kept only when its text is
                            // non-empty.
                            case "substitutions :": if ((col5.size()>1)&&(col1.size()>1)) {
                                                        Substitution tmpSubstitution = new Substitution();
                                                        if (!col1.get(0).text().equals("")) {
                                                            tmpSubstitution.leftTeamMin = col1.get(0).text();
                                                        }
                                                        Elements players = col5.get(0).getElementsByTag("div");
                                                        if (players.size()>2) {
                                                            tmpSubstitution.leftTeamPlayerOut = players.get(1).text();
                                                            tmpSubstitution.leftTeamPlayerIn = players.get(2).text();
                                                        }
                                                        if (!col1.get(1).text().equals("")) {
                                                            tmpSubstitution.rightTeamMin = col1.get(1).text();
                                                        }
                                                        players = col5.get(1).getElementsByTag("div");
                                                        if (players.size()>2) {
                                                            tmpSubstitution.rightTeamPlayerOut = players.get(1).text();
                                                            tmpSubstitution.rightTeamPlayerIn = players.get(2).text();
                                                        }
                                                        mSubstitutions.add(tmpSubstitution);
                                                    }
                                                    break;
                            // Each matching row overwrites the previous one, so the last
                            // formations row wins; the coach case below behaves the same way.
                            case "formations :":    if (col5.size()>1){
                                                        mFormations.leftTeam = col5.get(0).text();
                                                        mFormations.rightTeam = col5.get(1).text();
                                                    }
                                                    break;
                            case "coach :":         if (col5.size()>1){
                                                        mCoaches.leftTeam = col5.get(0).text();
                                                        mCoaches.rightTeam = col5.get(1).text();
                                                    }
                                                    break;
                            // Adds one line-up entry per row, pairing the left and right players
                            // with their optional minutes.
                            case "line-ups :":      if ((col5.size()>1)&&(col1.size()>1)){
                                                        LineUp tmpLineUp = new LineUp();
                                                        if (!col1.get(0).text().equals("")) {
                                                            tmpLineUp.leftMin = col1.get(0).text();
                                                        }
                                                        tmpLineUp.leftPlayer = col5.get(0).text();
                                                        if (!col1.get(1).text().equals("")) {
                                                            tmpLineUp.rightMin = col1.get(1).text();
                                                        }
                                                        tmpLineUp.rightPlayer = col5.get(1).text();
                                                        mLineUps.add(tmpLineUp);
                                                    }
                                                    break;
                        }
                    }

                    // Statistic rows are gray and centred and marked bn, which is exactly what
                    // kept them out of the event and section branches above.
                    if ((div.hasClass("row-gray"))&&(div.hasClass("tcenter"))&&(div.hasClass("bn"))) {
                        MatchStatistic tmpStatistic = new MatchStatistic();
                        // The row div itself comes first in this list and also has tcenter, so
                        // statistic first takes the whole row text; a later centred child div then
                        // overwrites it.
                        Elements stats = div.getElementsByTag("div");
                        for (Element stat:stats) {
                            if (stat.hasClass("tright")) {
                                tmpStatistic.left = stat.text();
                            }
                            else if (stat.hasClass("tcenter")) {
                                tmpStatistic.statistic = stat.text();
                            }
                            else if (stat.hasClass("tleft")) {
                                tmpStatistic.right = stat.text();
                            }
                        }
                        mMatchStatistics.add(tmpStatistic);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The fetch is the only step here that throws, so the containers stay empty and
                // setUI shows the no-connection message.
                mInternetConnection = false;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the UI thread after doInBackground, so the views are touched only from here.
            setUI();
        }
    }
}
