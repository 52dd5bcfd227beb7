/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.ServiceType;

/**
 * A service of a device. Subclasses carry out the actions sent to it (the device's part of a
 * control message).
 */
public abstract class Service {

    private final ServiceType serviceType;
    private final ServiceId serviceId;
    private Device device;

    protected Service(ServiceType serviceType, ServiceId serviceId) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    /** The device offering this service, or null before it is given to one. */
    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        if (this.device != null && this.device != device) {
            throw new IllegalStateException(serviceId + " already belongs to " + this.device);
        }
        this.device = device;
    }

    /**
     * Carries out the action on the device: reads the invocation's input, changes the service's
     * state, or throws the UPnP error the device answers with.
     */
    public abstract void invoke(ActionInvocation invocation) throws ActionException;
}
