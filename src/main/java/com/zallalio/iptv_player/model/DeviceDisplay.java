/*
 * Wraps a Cling UPnP device for display in lists. toString gives a one-line label and
 * getDetailsMessage a multi-line description, and equality and hashing follow the wrapped device,
 * so two wrappers of the same device compare equal.
 */
package com.zallalio.iptv_player.model;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

public class DeviceDisplay {

    Device device;

    public DeviceDisplay(Device device) {
       this.device=device;
    }

    public Device getDevice() {
        return device;
    }

    public String getDetailsMessage() {
        StringBuilder sb = new StringBuilder();
        // Only a fully hydrated device gets its display string and one service type per line;
        // otherwise a placeholder string resource is returned.
        if (getDevice().isFullyHydrated()) {
            sb.append(getDevice().getDisplayString()).append("\n\n");
            for (Service service : getDevice().getServices()) {
                sb.append(service.getServiceType()).append("\n");
            }
        } else {
            sb.append(iptvApp.get().getString(R.string.deviceDetailsNotYetAvailable));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceDisplay that = (DeviceDisplay) o;

        return device.equals(that.device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        // Prefers the friendly name from the device details and falls back to the display string
        // when details or name are null; a trailing " *" marks a device that is not yet fully
        // hydrated.
        String name =
                getDevice().getDetails() != null && getDevice().getDetails().getFriendlyName() != null
                        ? getDevice().getDetails().getFriendlyName()
                        : getDevice().getDisplayString();
        return getDevice().isFullyHydrated() ? name : name + " *";
    }
}
