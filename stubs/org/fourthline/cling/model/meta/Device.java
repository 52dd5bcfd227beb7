/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A UPnP device: its unique device name (UDN), its details (null until its descriptor was read)
 * and its services. Two devices are equal when they are of the same kind with the same UDN.
 */
public abstract class Device {

    private final String udn;
    private final DeviceDetails details;
    private final List<Service> services;

    protected Device(String udn, DeviceDetails details, Service... services) {
        this.udn = udn;
        this.details = details;
        List<Service> list = new ArrayList<>();
        for (Service service : services) {
            service.setDevice(this);
            list.add(service);
        }
        this.services = Collections.unmodifiableList(list);
    }

    /** The unique device name, e.g. "uuid:...". */
    public String getUdn() {
        return udn;
    }

    /** What the descriptor says, or null when it has not been read. */
    public DeviceDetails getDetails() {
        return details;
    }

    /** Whether the descriptor was read, so details and services are known. */
    public boolean isFullyHydrated() {
        return details != null;
    }

    public Service[] getServices() {
        return services.toArray(new Service[0]);
    }

    /** The service with that id, or null when the device has none. */
    public Service findService(ServiceId serviceId) {
        for (Service service : services) {
            if (service.getServiceId().equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    /** Manufacturer and model from the details, else the friendly name, else the UDN. */
    public String getDisplayString() {
        if (details != null) {
            StringBuilder sb = new StringBuilder();
            if (details.getManufacturer() != null) {
                sb.append(details.getManufacturer());
            }
            if (details.getModelName() != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(details.getModelName());
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
            if (details.getFriendlyName() != null) {
                return details.getFriendlyName();
            }
        }
        return udn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return udn.equals(((Device) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + udn;
    }
}
