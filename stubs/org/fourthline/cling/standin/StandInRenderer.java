/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 * This class makes stand-in renderers for tests and the start example.
 */
package org.fourthline.cling.standin;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDAServiceId;

import java.util.UUID;

/** Makes media renderers with an AVTransport service. */
public final class StandInRenderer {

    private StandInRenderer() {
    }

    /** A renderer with a new UDN, the given friendly name and a fresh AVTransport service. */
    public static RemoteDevice create(String friendlyName) {
        return new RemoteDevice("uuid:" + UUID.randomUUID(),
                new DeviceDetails(friendlyName, "Stand-in", "Media Renderer"),
                new AVTransportService());
    }

    /** The device's AVTransport service, or null when it has none. */
    public static AVTransportService avTransport(Device device) {
        return (AVTransportService) device.findService(new UDAServiceId("AVTransport"));
    }
}
