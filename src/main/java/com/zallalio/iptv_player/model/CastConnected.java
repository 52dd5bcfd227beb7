/*
 * Mutable holder that pairs a Cling control point with one UPnP service and a connected flag, so
 * code that issues renderer actions can fetch both from one object. All three values are set in
 * the constructor. Each can then be replaced on its own through the setters, and no check ties the
 * flag to the other two.
 */
package com.zallalio.iptv_player.model;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Service;

public class CastConnected {
    private ControlPoint controlPoint;
    private Service service;
    private boolean isConnected;

    public CastConnected(ControlPoint controlPoint, Service service, boolean isConnected) {
        this.controlPoint = controlPoint;
        this.service = service;
        this.isConnected = isConnected;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public Service getService() {
        return service;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
