/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.message;

/** The HTTP-level answer a device gave to a control message. */
public class UpnpResponse {

    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
