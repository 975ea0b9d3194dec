/*
 * Turns a list of MatchDetail events into match_detail_item rows. The player, assist and action
 * icon go on the left or right half according to the event's side, and the other half is blanked.
 * Time and score are set on every row, and the assist block is shown only when an assist name is
 * present. Because rows are recycled through the ViewHolder in the tag, each bind rewrites both
 * halves rather than only the side in use.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldaria.R;
import com.raldaria.model.MatchDetail;

import java.util.ArrayList;

public class MatchDetailsAdapter extends ArrayAdapter<MatchDetail> {

    /**
     * Package-private, and the same list given to ArrayAdapter, so getCount from super matches the
     * positions read in getView.
     */
    ArrayList<MatchDetail> mMatchDetails;

    public MatchDetailsAdapter(Context context, ArrayList<MatchDetail> matchDetails) {
        super(context, 0, matchDetails);
        mMatchDetails = matchDetails;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.match_detail_item, parent, false);

            vh.time = (TextView) convertView.findViewById(R.id.timeTextView);
            vh.score = (TextView) convertView.findViewById(R.id.scoreTextView);
            vh.leftTeam = (TextView) convertView.findViewById(R.id.leftTeamTextView);
            vh.rightTeam = (TextView) convertView.findViewById(R.id.rightTeamTextView);
            vh.leftAssist = (TextView) convertView.findViewById(R.id.leftAssistTextView);
            vh.rightAssist = (TextView) convertView.findViewById(R.id.rightAssistTextView);
            vh.leftAction = (ImageView) convertView.findViewById(R.id.leftImageView);
            vh.rightAction = (ImageView) convertView.findViewById(R.id.rightImageView);
            vh.linearLayout = (LinearLayout) convertView.findViewById(R.id.assistLinearLayout);


            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MatchDetail tmpMatchDetail = mMatchDetails.get(position);

        vh.time.setText(tmpMatchDetail.min);
        vh.score.setText(tmpMatchDetail.score);

        // An empty assistPlayer hides the whole assist LinearLayout with GONE, so it takes no
        // space in the row.
        if (!tmpMatchDetail.assistPlayer.equals("")) {
            // The replace is written back into the MatchDetail itself, so the marker is gone from
            // the list entry after the first bind and later binds have nothing left to strip. For
            // example, "X (assist)" becomes "X " with the trailing space kept.
            tmpMatchDetail.assistPlayer = tmpMatchDetail.assistPlayer.replace("(assist)", "");
            vh.linearLayout.setVisibility(View.VISIBLE);
        } else
            vh.linearLayout.setVisibility(View.GONE);

        // Any side other than exactly "left" falls to the right-hand branch. A penalty is marked
        // after the name on the left and before it on the right.
        if (tmpMatchDetail.side.equals("left")) {
            if (tmpMatchDetail.penal)
                vh.leftTeam.setText(tmpMatchDetail.player + " (pen.)");
            else
                vh.leftTeam.setText(tmpMatchDetail.player);
            // Blank the opposite name and assist, since a recycled view may still hold text from
            // an event on the other side.
            vh.rightTeam.setText("");

            vh.leftAssist.setText(tmpMatchDetail.assistPlayer);
            vh.rightAssist.setText("");

            // Only these four action strings pick a drawable; any other value sets no image on
            // leftAction in this branch.
            switch (tmpMatchDetail.action) {
                case "goal":
                    vh.leftAction.setImageResource(R.drawable.goal);
                    break;
                case "goal-miss":
                    vh.leftAction.setImageResource(R.drawable.goal_miss);
                    break;
                case "yellow card":
                    vh.leftAction.setImageResource(R.drawable.yellow_card);
                    break;
                case "red card":
                    vh.leftAction.setImageResource(R.drawable.red_card);
                    break;
            }

            // Resource id 0 clears the image on the unused right side.
            vh.rightAction.setImageResource(0);

        } else {
            if (tmpMatchDetail.penal)
                vh.rightTeam.setText("(pen.) " + tmpMatchDetail.player);
            else
                vh.rightTeam.setText(tmpMatchDetail.player);
            vh.leftTeam.setText("");

            vh.rightAssist.setText(tmpMatchDetail.assistPlayer);
            vh.leftAssist.setText("");

            switch (tmpMatchDetail.action) {
                case "goal":
                    vh.rightAction.setImageResource(R.drawable.goal);
                    break;
                case "goal-miss":
                    vh.rightAction.setImageResource(R.drawable.goal_miss);
                    break;
                case "yellow card":
                    vh.rightAction.setImageResource(R.drawable.yellow_card);
                    break;
                case "red card":
                    vh.rightAction.setImageResource(R.drawable.red_card);
                    break;
            }
            // Resource id 0 clears the image on the unused left side.
            vh.leftAction.setImageResource(0);
        }


        return convertView;
    }

    static class ViewHolder {
        TextView time;
        TextView score;
        TextView leftTeam;
        TextView rightTeam;
        TextView leftAssist;
        TextView rightAssist;
        ImageView leftAction;
        ImageView rightAction;
        LinearLayout linearLayout;

    }
}
