/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.meta;

/**
 * A device this app itself offers on the network. The app offers none: the type is only here for
 * the registry listener callbacks it overrides, so no instance is ever made.
 */
public class LocalDevice extends Device {

    private LocalDevice() {
        super(null, null);
    }
}
