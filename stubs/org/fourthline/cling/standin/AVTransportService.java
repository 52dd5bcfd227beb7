/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 * This class is the renderer's side of AVTransport, the part a real TV would do.
 */
package org.fourthline.cling.standin;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceId;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A renderer's AVTransport service (instance 0): keeps the current URI, its metadata and the
 * transport state, and carries out SetAVTransportURI, Play, Pause and Stop. A renderer marked as
 * refusing answers every action with an error.
 */
public class AVTransportService extends Service {

    private static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
    public static final String STOPPED = "STOPPED";
    public static final String PLAYING = "PLAYING";
    public static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

    private String currentURI = "";
    private String currentURIMetaData = "";
    private String transportState = NO_MEDIA_PRESENT;
    private boolean refusing;

    public AVTransportService() {
        super(new ServiceType("schemas-upnp-org", "AVTransport", 1), new UDAServiceId("AVTransport"));
    }

    public synchronized String getCurrentURI() {
        return currentURI;
    }

    public synchronized String getCurrentURIMetaData() {
        return currentURIMetaData;
    }

    /** One of NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED_PLAYBACK. */
    public synchronized String getTransportState() {
        return transportState;
    }

    /** A refusing renderer answers every action with UPnP error 501 (Action Failed). */
    public synchronized void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    @Override
    public synchronized void invoke(ActionInvocation invocation) throws ActionException {
        String action = invocation.getActionName();
        if (refusing) {
            throw new ActionException(501, "the renderer refused " + action);
        }
        if (!"0".equals(invocation.getInput("InstanceID"))) {
            throw new ActionException(718, "invalid InstanceID " + invocation.getInput("InstanceID"));
        }
        switch (action) {
            case "SetAVTransportURI":
                setURI(invocation.getInput("CurrentURI"), invocation.getInput("CurrentURIMetaData"));
                break;
            case "Play":
                if (!"1".equals(invocation.getInput("Speed"))) {
                    throw new ActionException(717, "play speed " + invocation.getInput("Speed") + " not supported");
                }
                if (NO_MEDIA_PRESENT.equals(transportState)) {
                    throw new ActionException(701, "no media to play: set a URI first");
                }
                transportState = PLAYING;
                break;
            case "Pause":
                if (!PLAYING.equals(transportState)) {
                    throw new ActionException(701, "cannot pause while " + transportState);
                }
                transportState = PAUSED_PLAYBACK;
                break;
            case "Stop":
                if (!NO_MEDIA_PRESENT.equals(transportState)) {
                    transportState = STOPPED;
                }
                break;
            default:
                throw new ActionException(401, "invalid action " + action);
        }
    }

    private void setURI(String uri, String metadata) throws ActionException {
        if (uri == null || uri.trim().isEmpty()) {
            throw new ActionException(716, "resource not found: empty URI");
        }
        // The renderer is another machine: it cannot open locations local to the phone.
        int colon = uri.indexOf(':');
        String scheme = colon > 0 ? uri.substring(0, colon).toLowerCase() : "";
        if (scheme.isEmpty() || scheme.equals("file") || scheme.equals("content")) {
            throw new ActionException(716, "resource not found: the renderer cannot reach " + uri);
        }
        String meta = metadata == null ? "" : metadata;
        if (!meta.isEmpty() && !isWellFormed(meta)) {
            throw new ActionException(402, "invalid args: CurrentURIMetaData is not well-formed XML");
        }
        currentURI = uri;
        currentURIMetaData = meta;
        transportState = STOPPED;
    }

    private static boolean isWellFormed(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            builder.parse(new InputSource(new StringReader(xml)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
