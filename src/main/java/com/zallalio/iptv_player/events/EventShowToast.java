/*
 * Event carrying a text message; CastService posts it on the EventBus with renderer failure
 * messages.
 */
package com.zallalio.iptv_player.events;

public class EventShowToast {
    private String message;
    public EventShowToast(String message){
       this.message=message;
    }

    public String getMessage() {
        return message;
    }
}
