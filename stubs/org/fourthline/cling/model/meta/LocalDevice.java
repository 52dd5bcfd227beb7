/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.meta;

/** A device this app itself offers on the network. */
public class LocalDevice extends Device {

    public LocalDevice(String udn, DeviceDetails details, Service... services) {
        super(udn, details, services);
    }
}
