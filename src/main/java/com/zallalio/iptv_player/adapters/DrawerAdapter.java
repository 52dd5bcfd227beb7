package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;

import java.util.ArrayList;

/**
 * List adapter for the player's channel drawer: the rows of ChannelEPGAdapter (logo or letter tile
 * and name), the name numbered when channel numbering is on and the channel has a number.
 */
public class DrawerAdapter extends ChannelEPGAdapter {

    public DrawerAdapter(Context context, int resource, ArrayList<Channel> channels) {
        super(context, resource, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super builds the row first; its R.id.text is overwritten only when numbering applies,
        // e.g. number 5 and "Sport" give "5. Sport".
        View row = super.getView(position, convertView, parent);
        // The setting is read on every bind, so a redraw follows a change of numbering. Favourites
        // read back from the database carry no playlist number (0) and stay unnumbered.
        Channel channel = getItem(position);
        if (iptvApp.get().isNumeringChannel() && channel.getNumber() > 0) {
            ((TextView) row.findViewById(R.id.text)).setText(channel.getNumber() + ". " + channel.getName());
        }
        return row;
    }
}
