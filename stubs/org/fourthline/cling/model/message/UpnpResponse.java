/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.message;

/** The HTTP-level answer a device gave to a control message. */
public class UpnpResponse {

    /**
     * Cling's UpnpResponse keeps both values for getStatusCode and getStatusMessage.
     */
    public UpnpResponse(int statusCode, String statusMessage) {
        // Nothing reads the status back: the app only gets the response in failure callbacks.
    }
}
