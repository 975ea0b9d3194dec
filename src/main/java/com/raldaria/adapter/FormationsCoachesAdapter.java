/*
 * Shows each FormationsCoaches item as a two-column row, with leftTeam and rightTeam in the row's
 * two TextViews. getView inflates formations_coaches_item only when the list passes no recycled
 * row. It then finds the two TextViews once and keeps them in a ViewHolder stored as the row's
 * tag, so a reused row gets them back from the tag without another lookup.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldaria.R;
import com.raldaria.model.FormationsCoaches;

import java.util.ArrayList;

/**
 * Lists formations or coaches, the left team's value beside the right team's.
 */
public class FormationsCoachesAdapter extends ArrayAdapter<FormationsCoaches> {

    private ArrayList<FormationsCoaches> mFormationsCoaches;

    public FormationsCoachesAdapter(Context context, ArrayList<FormationsCoaches> formationsCoaches) {
        // Passes 0 as the resource id because getView inflates its own layout. getView then reads
        // items from mFormationsCoaches, the same list object handed to the superclass.
        super(context, 0, formationsCoaches);
        mFormationsCoaches = formationsCoaches;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.formations_coaches_item, parent, false);
            vh.leftTeamTextView = (TextView) convertView.findViewById(R.id.leftTeamTextView);
            vh.rightTeamTextView = (TextView) convertView.findViewById(R.id.rightTeamTextView);

            // The else branch relies on this tag; a recycled row always carries its holder because
            // every row made here is tagged before it is returned.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        FormationsCoaches tmpFormationsCoaches = mFormationsCoaches.get(position);

        vh.leftTeamTextView.setText(tmpFormationsCoaches.leftTeam);
        vh.rightTeamTextView.setText(tmpFormationsCoaches.rightTeam);

        return convertView;
    }

    static class ViewHolder {
        TextView leftTeamTextView;
        TextView rightTeamTextView;
    }
}
