/*
 * Immutable event holding one Channel reference, read back through getChannel.
 */
package com.zallalio.iptv_player.events;

import com.zallalio.iptv_player.model.Channel;

public class EventAddFavorite {
    private Channel channel;
    public EventAddFavorite(Channel channel){
        this.channel=channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
