/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.controlpoint;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.standin.StandInNetwork;

/**
 * Searches for devices and sends actions to them. An action is carried out by the target
 * service's device, and its callback is told, in a task posted to the main looper, as a reply
 * arriving from the network would be: never inside execute() itself.
 */
public class ControlPoint {

    private final Registry registry;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    /** Asks the network for devices: every device announced on it is put into the registry. */
    public void search() {
        // This fills the registry at once. Cling's search only sends the query, and devices come
        // in later.
        StandInNetwork.answerSearch(registry);
    }

    /**
     * Sends the callback's action. It fails when there is no service, when the service's device
     * is not in this control point's registry (not reachable), or when the device answers with a
     * UPnP error.
     */
    public void execute(final ActionCallback callback) {
        // Callbacks run on the main looper here. Cling runs them on its own executor thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                run(callback);
            }

            private void run(ActionCallback callback) {
                ActionInvocation invocation = callback.getActionInvocation();
                Service service = invocation.getService();
                String action = invocation.getActionName();
                Device device = service == null ? null : service.getDevice();
                if (device == null || !registry.hasDevice(device)) {
                    String target = device == null ? "no device" : device.getDisplayString();
                    callback.failure(invocation, null, action + " failed: " + target + " is not reachable");
                    return;
                }
                try {
                    service.invoke(invocation);
                } catch (ActionException e) {
                    callback.failure(invocation, new UpnpResponse(500, "Internal Server Error"),
                            action + " failed: " + e.getMessage() + " (UPnP error " + e.getErrorCode() + ")");
                    return;
                }
                callback.success(invocation);
            }
        });
    }
}
