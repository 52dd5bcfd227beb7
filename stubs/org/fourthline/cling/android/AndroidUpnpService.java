/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/** What a bound {@link AndroidUpnpServiceImpl} offers its clients. */
public interface AndroidUpnpService {

    /** The devices the service knows. */
    Registry getRegistry();

    /** Searches and sends actions. */
    ControlPoint getControlPoint();
}
