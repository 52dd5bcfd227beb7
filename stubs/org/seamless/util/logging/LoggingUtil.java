/*
 * Stand-in for seamless' LoggingUtil (org.seamless.util.logging), which comes with the Cling UPnP
 * stack: written for this project, not the real library. Only resetRootHandler, which the app
 * calls to send java.util.logging output to the Android log.
 */
package org.seamless.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/** Helpers for java.util.logging. */
public class LoggingUtil {

    private LoggingUtil() {
    }

    /** Replaces every handler of the root logger with the given ones. */
    public static void resetRootHandler(Handler... handlers) {
        Logger root = LogManager.getLogManager().getLogger("");
        for (Handler old : root.getHandlers()) {
            root.removeHandler(old);
        }
        for (Handler handler : handlers) {
            if (handler != null) {
                root.addHandler(handler);
            }
        }
    }
}
