/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.meta;

/** A device found on the network, such as a media renderer. */
public class RemoteDevice extends Device {

    public RemoteDevice(String udn, DeviceDetails details, Service... services) {
        super(udn, details, services);
    }
}
