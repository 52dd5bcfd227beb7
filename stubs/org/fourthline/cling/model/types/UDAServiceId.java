/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.types;

/** A service id in the UPnP Forum's namespace (upnp-org). */
public class UDAServiceId extends ServiceId {

    private static final String NAMESPACE = "upnp-org";

    public UDAServiceId(String id) {
        super(NAMESPACE, id);
    }
}
