package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;

import java.util.ArrayList;

/**
 * List adapter for the player's channel drawer: the logo (a letter tile while loading and when it
 * fails) and the name, numbered when channel numbering is on. Rows come from the given layout,
 * which holds an ImageView R.id.img and a TextView R.id.text.
 */
public class DrawerAdapter extends ArrayAdapter<Channel> {
    private final int resource;
    private ArrayList<Channel> channels;
    private LayoutInflater inflater;
    /**
     * Letter tiles keyed by position; the drawer's list does not change while it is shown.
     */
    private SparseArray<Drawable> placeHolders;
    private TextDrawable.IBuilder mDrawableBuilder;

    public DrawerAdapter(Context context, int resource, ArrayList<Channel> channels) {
        super(context, resource, channels);
        this.resource = resource;
        this.channels = channels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeHolders = new SparseArray<>();
        mDrawableBuilder = TextDrawable.builder().rect();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            convertView.setTag(holder = new ViewHolder());
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.text);
        } else
            holder = (ViewHolder) convertView.getTag();

        Channel channel = channels.get(position);
        final Drawable failureDrawable = getPlaceHolder(position, channel);
        Glide.with(convertView.getContext()).load(channel.getImg()).apply(new RequestOptions().centerInside().placeholder(failureDrawable).error(failureDrawable)).into(holder.img);
        // The setting is read on every bind, so a redraw follows a change of numbering.
        if (iptvApp.get().isNumeringChannel()) {
            holder.name.setText(channel.getNumber() + ". " + channel.getName());
        } else {
            holder.name.setText(channel.getName());
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView name;
    }

    /**
     * Tile with the first letter of the name; Channel.getName() is never empty.
     */
    private Drawable getPlaceHolder(int position, Channel channel) {
        Drawable drawable = placeHolders.get(position);
        if (drawable != null) return drawable;
        drawable = mDrawableBuilder.build(String.valueOf(channel.getName().charAt(0)), channel.getColor());
        placeHolders.put(position, drawable);
        return drawable;
    }
}
