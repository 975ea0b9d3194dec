/*
 * Feeds a ListView from one flat list of Match entries in which date headers and match rows are
 * mixed: an entry whose date is the empty string is drawn as a match row, and any other entry as a
 * date header. getViewTypeCount and getItemViewType declare two row layouts, so getView only
 * receives a recycled view of the same kind as the position it binds. The ViewHolder kept in each
 * view's tag therefore has only that layout's fields filled. Match rows may also load both team
 * crests through Picasso, using the shared team map in MyAplication.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaria.MyAplication;
import com.raldaria.R;
import com.raldaria.model.Match;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DatesMatchesAdapter extends BaseAdapter {

    private static final int TYPE_DATE = 0;
    private static final int TYPE_MATCH = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Held by reference from the caller and read by position on every call, so getCount and
     * getView reflect whatever the list holds at that moment.
     */
    private ArrayList<Match> mMatches;
    private Context mContext;

    public DatesMatchesAdapter(ArrayList<Match> matchArrayList, Context context) {
        mMatches = matchArrayList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mMatches.size();
    }

    @Override
    public Object getItem(int i) {
        return mMatches.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every position, so rows carry no distinct ids.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


    @Override
    public int getItemViewType(int position) {

        // Entries without a date are matches, the others are date headers
        return mMatches.get(position).date.equals("") ? TYPE_MATCH : TYPE_DATE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        DatesMatchesAdapter.ViewHolder vh;
        // Computed once and used both to pick the layout to inflate and to choose which holder
        // fields to bind. The two uses must agree, because a date-row holder has only date set and
        // a match-row holder leaves date null.
        int type = getItemViewType(position);

        if (convertView == null) {
            vh = new DatesMatchesAdapter.ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == TYPE_DATE) {

                convertView = inflater.inflate(R.layout.date_item, viewGroup, false);
                vh.date = (TextView) convertView.findViewById(R.id.dateTextView);
            } else {
                convertView = inflater.inflate(R.layout.match_item, viewGroup, false);
                vh.time = (TextView) convertView.findViewById(R.id.timeTextView);
                vh.leftTeam = (TextView) convertView.findViewById(R.id.leftTeamTextView);
                vh.score = (TextView) convertView.findViewById(R.id.scoreTextView);
                vh.rightTeam = (TextView) convertView.findViewById(R.id.rightTeamTextView);
                vh.left = (ImageView) convertView.findViewById(R.id.image_view_1);
                vh.right = (ImageView) convertView.findViewById(R.id.image_view_2);

            }
            convertView.setTag(vh);
        } else {
            vh = (DatesMatchesAdapter.ViewHolder) convertView.getTag();
        }

        Match item = mMatches.get(position);

        if (type == TYPE_DATE) {
            vh.date.setText(item.date);
        } else {
            vh.time.setText(item.time);
            vh.leftTeam.setText(item.leftTeam);
            vh.score.setText(item.score);
            vh.rightTeam.setText(item.rightTeam);

// Crests load only when MyAplication.sTeamsOn is true and sTeamsMap holds exactly 18 entries; each
// side's URL is looked up by the team name shown in that row.
if(MyAplication.sTeamsOn)
            if (MyAplication.sTeamsMap.size() == 18){
                Picasso.with(mContext).load(MyAplication.sTeamsMap.get(item.leftTeam).getUrl()).into(vh.left);
                Picasso.with(mContext).load(MyAplication.sTeamsMap.get(item.rightTeam).getUrl()).into(vh.right);
            }

        }


        return convertView;
    }

    static class ViewHolder {
        TextView date;
        TextView time;
        TextView score;
        TextView leftTeam;
        TextView rightTeam;
        ImageView left;
        ImageView right;
    }
}
