/*
 * Part of the stand-in for the Cling UPnP stack (org.fourthline.cling): written for this project,
 * not the real library; the UPnP network is not rebuilt, only what the app calls.
 */
package org.fourthline.cling.model.types;

/** A service's id within its device, such as urn:upnp-org:serviceId:AVTransport. */
public class ServiceId {

    private final String namespace;
    private final String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    /** Ids are equal when namespace and id are, whichever subclass made them. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceId)) return false;
        ServiceId that = (ServiceId) o;
        return namespace.equals(that.namespace) && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":serviceId:" + id;
    }
}
