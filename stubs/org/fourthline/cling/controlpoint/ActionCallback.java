/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/** One action to run through {@link ControlPoint#execute}, and what to do with its outcome. */
public abstract class ActionCallback {

    private final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    /** The device carried out the action. */
    public abstract void success(ActionInvocation invocation);

    /**
     * The action could not be carried out. operation is the device's answer, or null when the
     * device could not be reached; defaultMsg says why, for the user.
     */
    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
