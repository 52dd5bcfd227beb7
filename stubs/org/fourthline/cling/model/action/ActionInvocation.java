/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

/** One call of a named action on a service, with its input arguments. */
public class ActionInvocation {

    private final Service service;
    private final String actionName;
    private final Map<String, String> input = new LinkedHashMap<>();

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public void setInput(String argument, String value) {
        input.put(argument, value);
    }

    /** The value of an input argument, or null when it was not given. */
    public String getInput(String argument) {
        // Cling's getInput gives an ActionArgumentValue, not a plain String.
        return input.get(argument);
    }
}
