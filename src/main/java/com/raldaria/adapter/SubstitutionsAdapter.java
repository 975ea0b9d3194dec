/*
 * Shows each Substitution as a row with a left and a right half. Each half lists the player going
 * out on top, the player coming in below, and that team's minute. The ten views are found once per
 * inflated row and kept in the ViewHolder tag. A half whose minute is empty hides both of its
 * image views, so a row can show one team's change while the other half has no images.
 */
package com.raldaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaria.R;
import com.raldaria.model.Substitution;

import java.util.ArrayList;

public class SubstitutionsAdapter extends ArrayAdapter<Substitution> {
    /**
     * Same list passed to ArrayAdapter, so super.getCount and the position lookups here refer to
     * one list.
     */
    private ArrayList<Substitution> mSubstitutions;

    public SubstitutionsAdapter(Context context, ArrayList<Substitution> substitutions) {
        super(context, 0, substitutions);
        mSubstitutions = substitutions;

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

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.substitution_item, parent, false);
            vh.leftBottomImageView = (ImageView) convertView.findViewById(R.id.image_view_left_bottom);
            vh.rightBottomImageView = (ImageView) convertView.findViewById(R.id.image_view_right_bottom);
            vh.leftTopImageView = (ImageView) convertView.findViewById(R.id.image_view_left_top);
            vh.rightTopImageView = (ImageView) convertView.findViewById(R.id.image_view_right_top);
            vh.leftBottomPlayerTextView = (TextView) convertView.findViewById(R.id.leftPlayerBottomTextView);
            vh.leftTopPlayerTextView = (TextView) convertView.findViewById(R.id.leftPlayerTopTextView);
            vh.rightBottomPlayerTextView = (TextView) convertView.findViewById(R.id.rightPlayerBottomTextView);
            vh.rightTopPlayerTextView = (TextView) convertView.findViewById(R.id.rightPlayerTopTextView);
            vh.leftTimeTextView = (TextView) convertView.findViewById(R.id.leftTimeTextView);
            vh.rightTimeTextView = (TextView) convertView.findViewById(R.id.rightTimeTextView);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Substitution tmpSubstitution = mSubstitutions.get(position);

        // On both sides, players coming in go to the bottom views and players going out go to the
        // top views.
        vh.leftBottomPlayerTextView.setText(tmpSubstitution.leftTeamPlayerIn);
        vh.leftTopPlayerTextView.setText(tmpSubstitution.leftTeamPlayerOut);
        vh.rightBottomPlayerTextView.setText(tmpSubstitution.rightTeamPlayerIn);
        vh.rightTopPlayerTextView.setText(tmpSubstitution.rightTeamPlayerOut);
        vh.leftTimeTextView.setText(tmpSubstitution.leftTeamMin);
        vh.rightTimeTextView.setText(tmpSubstitution.rightTeamMin);

        // Visibility is set on both branches, so a recycled row that showed this side's images
        // gets them hidden again when the minute is empty, and the reverse. GONE removes the views
        // from layout rather than only hiding them.
        if (tmpSubstitution.leftTeamMin.equals(""))
        {
            vh.leftTopImageView.setVisibility(View.GONE);
            vh.leftBottomImageView.setVisibility(View.GONE);
        } else
        {
            vh.leftTopImageView.setVisibility(View.VISIBLE);
            vh.leftBottomImageView.setVisibility(View.VISIBLE);
        }

        // The same rule applies to the right team, checked on its own so either half can be shown
        // or hidden independently of the other.
        if (tmpSubstitution.rightTeamMin.equals(""))
        {
            vh.rightTopImageView.setVisibility(View.GONE);
            vh.rightBottomImageView.setVisibility(View.GONE);
        } else
        {
            vh.rightTopImageView.setVisibility(View.VISIBLE);
            vh.rightBottomImageView.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    static class ViewHolder {
        ImageView leftBottomImageView;
        ImageView rightBottomImageView;
        ImageView leftTopImageView;
        ImageView rightTopImageView;
        TextView leftBottomPlayerTextView;
        TextView leftTopPlayerTextView;
        TextView rightBottomPlayerTextView;
        TextView rightTopPlayerTextView;
        TextView leftTimeTextView;
        TextView rightTimeTextView;
    }
}
