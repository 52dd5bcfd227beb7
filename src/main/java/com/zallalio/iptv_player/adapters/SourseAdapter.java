/*
 * Shows Sourse entries as cards, each with a name, a URL and a round letter badge in the source's
 * color. Taps and long presses go to a Listener by position. onBindViewHolder stores the position
 * in the card's tag, and the handlers attached once in each VHolder read it back at click time.
 * There is a single view type, so every row uses the item_source layout.
 */
package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.model.Sourse;

import java.util.ArrayList;

public class SourseAdapter extends RecyclerView.Adapter<SourseAdapter.VHolder> {
    private ArrayList<Sourse> sourseList;
    private LayoutInflater inflater = null;
    private TextDrawable.IBuilder mDrawableBuilder;
    private Listener listener;

    public SourseAdapter(Context context, ArrayList<Sourse> sourseList, Listener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The round builder gives sources circular badges, while the channel adapters use rect for
        // square placeholders.
        mDrawableBuilder = TextDrawable.builder().round();
        this.sourseList = sourseList;
        this.listener = listener;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHolder(inflater.inflate(R.layout.item_source, parent, false));
    }

    @Override
    public void onBindViewHolder(final VHolder holder, final int position) {
        Sourse sourse = sourseList.get(position);

        // Container
        holder.cardView.setTag(position);

        // Setting text
        holder.name.setText(sourse.getName());
        // The second text line shows the raw URL string as stored on the Sourse.
        holder.uri.setText(sourse.getUrl());
        // The badge is built from the first character of the name and the source's color, so the
        // name must be non-empty or charAt throws.
        holder.img.setImageDrawable(mDrawableBuilder.build(String.valueOf(sourse.getName().charAt(0)), sourse.getColor()));
    }


    /**
     * The listeners are bound once when the holder is created, and their positions come from the
     * tag set on each bind.
     */
    class VHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        TextView uri;
        ImageView img;

        VHolder(View v) {
            super(v);
            // Container
            cardView = (CardView) v.findViewById(R.id.cardView);

            // CardView
            name = (TextView) v.findViewById(R.id.text);
            uri = (TextView) v.findViewById(R.id.text2);
            img = (ImageView) v.findViewById(R.id.img);

            // Event OnClick Container
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Unboxes the Integer tag written in onBindViewHolder to get the item's
                        // position.
                        listener.onClick((int) v.getTag());
                    }
                }
            });
            // Event OnLongClick Container
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        // The cast to CardView holds because only cardView is given this
                        // long-click listener.
                        listener.onLongClick((CardView) v, (int) v.getTag());
                    }
                    // Consumed, so no normal click follows the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sourseList.size();
    }


    /**
     * Both callbacks identify the item by its adapter position, and the long-press callback also
     * passes the pressed card.
     */
    public interface Listener {
        void onClick(int position);

        void onLongClick(CardView view, int position);
    }
}
