/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 * This class does the network's part: it is where tests and the start example put renderers.
 */
package org.fourthline.cling.standin;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The devices "on the local network". A device announced here goes at once into every registry
 * of a running UPnP service, and into any other registry whose control point searches; a device
 * that says bye-bye leaves them all.
 */
public final class StandInNetwork {

    private static final Map<String, RemoteDevice> devices = new LinkedHashMap<>();
    private static final Set<Registry> registries = Collections.newSetFromMap(new WeakHashMap<Registry, Boolean>());

    private StandInNetwork() {
    }

    /** Puts the device on the network (it announces itself). */
    public static void announce(RemoteDevice device) {
        if (device == null) {
            throw new IllegalArgumentException("device is null");
        }
        List<Registry> listening;
        synchronized (StandInNetwork.class) {
            devices.put(device.getUdn(), device);
            listening = new ArrayList<>(registries);
        }
        for (Registry registry : listening) {
            registry.addDevice(device);
        }
    }

    /** Takes the device off the network (it says bye-bye); false when it was not on it. */
    public static boolean byebye(RemoteDevice device) {
        List<Registry> listening;
        synchronized (StandInNetwork.class) {
            if (device == null || devices.remove(device.getUdn()) == null) {
                return false;
            }
            listening = new ArrayList<>(registries);
        }
        for (Registry registry : listening) {
            registry.removeDevice(device);
        }
        return true;
    }

    /** Takes every device off the network (tests call it between cases). */
    public static void clear() {
        for (RemoteDevice device : getDevices()) {
            byebye(device);
        }
    }

    /** The devices on the network now. */
    private static synchronized List<RemoteDevice> getDevices() {
        return Collections.unmodifiableList(new ArrayList<>(devices.values()));
    }

    /** A running UPnP service's registry starts hearing announcements. */
    public static synchronized void join(Registry registry) {
        registries.add(registry);
    }

    /** The registry stops hearing announcements (its service ended). */
    public static synchronized void part(Registry registry) {
        registries.remove(registry);
    }

    /** Every device on the network answers a search: each goes into the registry. */
    public static void answerSearch(Registry registry) {
        for (RemoteDevice device : getDevices()) {
            registry.addDevice(device);
        }
    }
}
