/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/** AVTransport's SetAVTransportURI action on instance 0: the URI to play and its DIDL-Lite metadata. */
public abstract class SetAVTransportURI extends ActionCallback {

    public SetAVTransportURI(Service service, String uri, String metadata) {
        super(invocation(service, uri, metadata));
    }

    private static ActionInvocation invocation(Service service, String uri, String metadata) {
        ActionInvocation invocation = new ActionInvocation(service, "SetAVTransportURI");
        invocation.setInput("InstanceID", "0");
        invocation.setInput("CurrentURI", uri);
        invocation.setInput("CurrentURIMetaData", metadata);
        return invocation;
    }
}
