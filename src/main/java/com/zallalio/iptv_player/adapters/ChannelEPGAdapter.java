/*
 * Fills an ArrayAdapter-backed list with channel rows for the EPG screen. Each row shows a
 * Glide-loaded logo over a square letter placeholder, plus the channel name. Recycled rows keep
 * their view lookups in a ViewHolder stored as the view's tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zallalio.iptv_player.model.Channel;

import java.util.ArrayList;

public class ChannelEPGAdapter extends ArrayAdapter<Channel> {
    private ArrayList<Channel> sourseList;
    private LayoutInflater inflater = null;
    private TextDrawable.IBuilder mDrawableBuilder;

    public ChannelEPGAdapter(Context context, int textViewResourceId, ArrayList<Channel> sourseList) {
        super(context, textViewResourceId, sourseList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourseList = sourseList;
        mDrawableBuilder = TextDrawable.builder().rect();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list offers no recycled view. Inflating with a null
        // parent means the root's layout params from XML are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_epg_channel, null);
            convertView.setTag(holder = new ViewHolder());
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.text);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The letter drawable doubles as the placeholder and the error image, so rows without a
        // working logo still show the channel's initial.
        final Drawable failureDrawable = getPlaceHolder(sourseList.get(position));
        Glide.with(convertView.getContext()).load(sourseList.get(position).getImg()).apply(new RequestOptions().centerInside().placeholder(failureDrawable).error(failureDrawable)).into(holder.img);
        holder.name.setText(sourseList.get(position).getName());

        return convertView;
    }

    /**
     * Caches the row's image and name views, so rebinding a recycled row skips the view lookups.
     */
    private class ViewHolder {
        ImageView img;
        TextView name;
    }

    private Drawable getPlaceHolder(Channel sourse) {
        // Takes the first character of the name, so an empty name makes charAt throw.
        return mDrawableBuilder.build(String.valueOf(sourse.getName().charAt(0)), sourse.getColor());
    }


}
