/*
 * Binds LineUp entries to line_ups_item rows, each showing a left and a right player with a minute
 * beside each. The ViewHolder caches the four TextViews when the row is first inflated. Every bind
 * then sets all four texts and both name colours, so a recycled row keeps nothing from its
 * previous position.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldaria.R;
import com.raldaria.model.LineUp;

import java.util.ArrayList;

public class LineUpsAdapter extends ArrayAdapter<LineUp> {

    private ArrayList<LineUp> mLineUps;

    public LineUpsAdapter(Context context, ArrayList<LineUp> lineUps) {
        super(context, 0, lineUps);
        // Refers to the same list handed to ArrayAdapter, so the count taken from super and the
        // item read here by position come from one source.
        mLineUps = lineUps;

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

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.line_ups_item, parent, false);
            vh.leftTimeTextView = (TextView) convertView.findViewById(R.id.leftTimeTextView);
            vh.leftTeamTextView = (TextView) convertView.findViewById(R.id.leftTeamTextView);
            vh.rightTimeTextView = (TextView) convertView.findViewById(R.id.rightTimeTextView);
            vh.rightTeamTextView = (TextView) convertView.findViewById(R.id.rightTeamTextView);

            convertView.setTag(vh);
        } else {
            vh = (LineUpsAdapter.ViewHolder) convertView.getTag();
        }

        LineUp tmpLineUp = mLineUps.get(position);

        vh.leftTeamTextView.setText(tmpLineUp.leftPlayer);
        vh.leftTimeTextView.setText(tmpLineUp.leftMin);
        vh.rightTeamTextView.setText(tmpLineUp.rightPlayer);
        vh.rightTimeTextView.setText(tmpLineUp.rightMin);

        // A player with an empty minute is drawn in text_color_black and one with a minute in
        // textColor. Each side sets a colour on both branches, so recycled views are always reset.
        if (tmpLineUp.leftMin.equals("")) {
            vh.leftTeamTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_black));
        } else
            vh.leftTeamTextView.setTextColor(getContext().getResources().getColor(R.color.textColor));


        if (tmpLineUp.rightMin.equals("")) {
            vh.rightTeamTextView.setTextColor(getContext().getResources().getColor(R.color.text_color_black));
        } else
            vh.rightTeamTextView.setTextColor(getContext().getResources().getColor(R.color.textColor));

        return convertView;
    }

    static class ViewHolder {
        TextView leftTimeTextView;
        TextView leftTeamTextView;
        TextView rightTimeTextView;
        TextView rightTeamTextView;
    }

}
