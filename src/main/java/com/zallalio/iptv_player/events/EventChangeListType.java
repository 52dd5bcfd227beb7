/*
 * Marker event with no fields; its type alone carries the signal.
 */
package com.zallalio.iptv_player.events;

public class EventChangeListType {

    public EventChangeListType(){

    }
}
