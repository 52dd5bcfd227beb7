/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.action;

/** A UPnP action error: the device's error code and description. */
public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
