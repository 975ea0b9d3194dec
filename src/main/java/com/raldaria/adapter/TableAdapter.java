/*
 * Fills table_item rows with one TeamStatistic each: rank, team name, games played, wins, draws,
 * losses, a combined goals column and points. When MyAplication.sTeamsOn is true and sTeamsMap
 * holds exactly 18 entries, it also loads the team's crest through Picasso into the row's
 * ImageView. Views are found once per inflated row and reused through the ViewHolder stored in the
 * tag.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaria.MyAplication;
import com.raldaria.R;
import com.raldaria.model.TeamStatistic;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TableAdapter extends ArrayAdapter<TeamStatistic> {

    private ArrayList<TeamStatistic> mTeamStatistics;
    /**
     * Kept only to hand to Picasso; inflation uses getContext() from ArrayAdapter, which holds the
     * same context passed to the constructor.
     */
    private Context mContext;

    public TableAdapter(Context context, ArrayList<TeamStatistic> teamStatistics) {
        super(context, 0, teamStatistics);
        mContext = context;
        mTeamStatistics = teamStatistics;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.table_item, parent, false);
            vh.rank = (TextView) convertView.findViewById(R.id.rankTextView);
            vh.team = (TextView) convertView.findViewById(R.id.teamTextView);
            vh.played = (TextView) convertView.findViewById(R.id.playedTextView);
            vh.wins = (TextView) convertView.findViewById(R.id.winsTextView);
            vh.draws = (TextView) convertView.findViewById(R.id.drawsTextView);
            vh.losses = (TextView) convertView.findViewById(R.id.lossesTextView);
            vh.forAgainst = (TextView) convertView.findViewById(R.id.goalsForAgainstTextView);
            vh.points = (TextView) convertView.findViewById(R.id.pointsTextView);
            vh.imageView = (ImageView) convertView.findViewById(R.id.image_view);

            convertView.setTag(vh);
        } else {
            vh = (TableAdapter.ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        TeamStatistic tmpTeamStatistic = mTeamStatistics.get(position);

        vh.rank.setText(tmpTeamStatistic.rank);
        vh.team.setText(tmpTeamStatistic.team);
        vh.played.setText(tmpTeamStatistic.played);
        vh.wins.setText(tmpTeamStatistic.wins);
        vh.draws.setText(tmpTeamStatistic.draws);
        vh.losses.setText(tmpTeamStatistic.losses);
        // Goals for and against are joined with a hyphen into one cell, so values 25 and 12 give
        // the text "25-12".
        vh.forAgainst.setText(tmpTeamStatistic.goalsFor + "-" + tmpTeamStatistic.goalsAgainst);
        vh.points.setText(tmpTeamStatistic.points);

        // The crest URL is looked up by the team name shown in the row. With the switch off or the
        // map at any size other than 18, no image call is made and the ImageView is left
        // untouched.
        if (MyAplication.sTeamsOn)

            if (MyAplication.sTeamsMap.size() == 18)
            {
                Picasso.with(mContext).load(MyAplication.sTeamsMap.get(tmpTeamStatistic.team).getUrl()).into(vh.imageView);
            }

        return convertView;
    }

    static class ViewHolder {
        TextView rank;
        TextView team;
        TextView played;
        TextView wins;
        TextView draws;
        TextView losses;
        TextView forAgainst;
        TextView points;
        ImageView imageView;

    }
}
