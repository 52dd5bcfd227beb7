/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/** AVTransport's Play action on instance 0. Starts playing the transport's current URI. */
public abstract class Play extends ActionCallback {

    public Play(Service service) {
        super(invocation(service));
    }

    private static ActionInvocation invocation(Service service) {
        ActionInvocation invocation = new ActionInvocation(service, "Play");
        invocation.setInput("InstanceID", "0");
        invocation.setInput("Speed", "1");
        return invocation;
    }
}
