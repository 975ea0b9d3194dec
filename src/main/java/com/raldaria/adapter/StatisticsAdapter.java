/*
 * Binds MatchStatistic rows to statistic_item views. Each row shows the statistic's name and the
 * two sides' values as text, plus a ProgressBar set to the left side's share of their total.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldaria.R;
import com.raldaria.model.MatchStatistic;

import java.util.ArrayList;

public class StatisticsAdapter extends ArrayAdapter<MatchStatistic> {
    /**
     * Same list object as the one passed to ArrayAdapter, read here by position.
     */
    private ArrayList<MatchStatistic> mMatchStatistics;


    public StatisticsAdapter(Context context, ArrayList<MatchStatistic> matchStatistics) {
        super(context, 0, matchStatistics);
        mMatchStatistics = matchStatistics;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.statistic_item, parent, false);

            vh.statistic = (TextView) convertView.findViewById(R.id.text_view_statistic);
            vh.left = (TextView) convertView.findViewById(R.id.left_text_view);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            vh.right = (TextView) convertView.findViewById(R.id.right_text_view);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MatchStatistic tmpMatchStatistic = mMatchStatistics.get(position);

        vh.statistic.setText(tmpMatchStatistic.statistic);
        vh.left.setText(tmpMatchStatistic.left);
        vh.right.setText(tmpMatchStatistic.right);

        // Both values must be integer strings; otherwise parseInt throws NumberFormatException,
        // which propagates out of getView.
        int l = Integer.parseInt(tmpMatchStatistic.left);
        int r = Integer.parseInt(tmpMatchStatistic.right);

        // Left team's share in percent; an even split when both are zero
        int total = l + r;
        // Integer division truncates: left 3 and right 7 give 300 / 10 = 30, and left 1 and right
        // 2 give 100 / 3 = 33. The zero check prevents dividing by zero when both values are 0.
        vh.progressBar.setProgress(total == 0 ? 50 : (l * 100) / total);
        return convertView;
    }

    static class ViewHolder {
        TextView statistic;
        TextView left;
        TextView right;
        ProgressBar progressBar;
    }
}
