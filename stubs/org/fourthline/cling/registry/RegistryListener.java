/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

/** Told when devices come into or leave a registry. Calls may come from any thread. */
public interface RegistryListener {

    /** A remote device announced itself; its descriptor is being read. */
    void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

    /** A remote device's descriptor could not be read; ex may be null. */
    void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

    /**
     * Cling's interface also has remoteDeviceUpdated, beforeShutdown and afterShutdown.
     */
    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    void remoteDeviceRemoved(Registry registry, RemoteDevice device);

    void localDeviceAdded(Registry registry, LocalDevice device);

    void localDeviceRemoved(Registry registry, LocalDevice device);
}
