/*
 * Spinner adapter whose options are int arrays. For each position, amounts[0] fills the primary
 * text through the give string and amounts[1] fills the secondary text through give_to_play, both
 * formatted by GameController as HTML. Position 0 is shown as a free game, with its primary text
 * and image hidden. The closed view and drop-down rows both go through bindView, which reuses
 * convertView through a holder stored in its tag.
 */
package com.velnotra.ludomasterking;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerRewardAdapter extends ArrayAdapter<int[]> {

    Context context;
    /**
     * Set again on every bind; it only ever holds the holder used most recently.
     */
    SpinnerViewHolder holder = null;
    ArrayList<int[]> options;

    public SpinnerRewardAdapter(Context context, int resourceId,
                                ArrayList<int[]> options) {
        super(context, resourceId, options);
        this.context = context;
        this.options = options;
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        int[] amounts = options.get(position);

        if(convertView==null){
            holder = new SpinnerViewHolder();
            // The context passed to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            holder.primaryText = (TextView) convertView.findViewById(R.id.text1);
            holder.secondaryText = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
        } else {
            // A recycled view was inflated by this adapter, so its tag is always a
            // SpinnerViewHolder.
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        // Position 0 ignores its amounts and sets only the secondary text.
        if (position == 0) {
            holder.secondaryText.setText(context.getString(R.string.free_game));

            // Visibility is set in both branches, so a view recycled from position 0 becomes
            // visible again when it is bound to another position.
            convertView.findViewById(R.id.text1).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.image).setVisibility(View.INVISIBLE);
        }
        else {
            holder.primaryText.setText(Html.fromHtml(context.getString(R.string.give, GameController.getInstance().formatCoins(amounts[0]))));
            holder.secondaryText.setText(Html.fromHtml(context.getString(R.string.give_to_play, GameController.getInstance().formatCoins(amounts[1]))));

            convertView.findViewById(R.id.text1).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.image).setVisibility(View.VISIBLE);
        }
        return convertView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Static nested class, so it holds no reference to the adapter.
     */
    static class SpinnerViewHolder {
        TextView primaryText;
        TextView secondaryText;
    }
}
