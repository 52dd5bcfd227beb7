package com.zallalio.iptv_player.service;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * The app's UPnP service, bound by CastDialog to find renderers and control them. It runs the
 * stack's service unchanged: the registry and control point come from AndroidUpnpServiceImpl.
 */
public class BrowserUpnpService extends AndroidUpnpServiceImpl {
}
