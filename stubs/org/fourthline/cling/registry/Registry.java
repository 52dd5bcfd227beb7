/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices a UPnP service knows, by UDN, and the listeners told of changes. Listeners are
 * called on the thread that changes the registry, after the change is made.
 */
public class Registry {

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final CopyOnWriteArrayList<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /** A snapshot of the known devices, in the order they came. */
    public synchronized Collection<Device> getDevices() {
        return Collections.unmodifiableList(new ArrayList<>(devices.values()));
    }

    /** Whether this very device (same kind and UDN) is known. */
    public synchronized boolean hasDevice(Device device) {
        return device != null && device.equals(devices.get(device.getUdn()));
    }

    /**
     * Adds a device (the network's part: a renderer that answered or announced itself). A new
     * remote device goes through discovery: discovery-started, then added when its descriptor is
     * read (it is fully hydrated), else discovery-failed and it is not kept. A device already
     * known is replaced quietly.
     */
    public void addDevice(Device device) {
        if (device == null) {
            throw new IllegalArgumentException("device is null");
        }
        boolean known;
        synchronized (this) {
            known = devices.containsKey(device.getUdn());
            if (known || device.isFullyHydrated()) {
                devices.put(device.getUdn(), device);
            }
        }
        if (known) {
            return;
        }
        if (device instanceof RemoteDevice) {
            RemoteDevice remote = (RemoteDevice) device;
            // Listeners are called synchronously here. Cling's registry hands each listener call
            // to its registry listener executor.
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceDiscoveryStarted(this, remote);
            }
            if (remote.isFullyHydrated()) {
                for (RegistryListener listener : listeners) {
                    listener.remoteDeviceAdded(this, remote);
                }
            } else {
                for (RegistryListener listener : listeners) {
                    listener.remoteDeviceDiscoveryFailed(this, remote, null);
                }
            }
        }
    }

    /** Removes a known device and tells the listeners; false when it was not known. */
    public boolean removeDevice(Device device) {
        Device removed;
        synchronized (this) {
            if (!hasDevice(device)) {
                return false;
            }
            removed = devices.remove(device.getUdn());
        }
        notifyRemoved(removed);
        return true;
    }

    /** Removes every device, telling the listeners, then drops the listeners. */
    public void shutdown() {
        Collection<Device> all;
        synchronized (this) {
            all = new ArrayList<>(devices.values());
            devices.clear();
        }
        for (Device device : all) {
            notifyRemoved(device);
        }
        listeners.clear();
    }

    private void notifyRemoved(Device device) {
        for (RegistryListener listener : listeners) {
            if (device instanceof RemoteDevice) {
                listener.remoteDeviceRemoved(this, (RemoteDevice) device);
            }
        }
    }
}
