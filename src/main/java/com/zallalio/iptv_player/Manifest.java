/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.zallalio.iptv_player;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.zallalio.iptv_player.permission.C2D_MESSAGE";
    }
}
