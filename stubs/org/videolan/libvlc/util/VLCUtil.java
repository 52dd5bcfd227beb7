/*
 * Stand-in for LibVLC's VLCUtil (org.videolan.libvlc.util): written for this project, not the real
 * library. getMachineSpecs describes the machine the JVM runs on.
 */
package org.videolan.libvlc.util;

/** Facts about the device that decoder choices depend on. */
public class VLCUtil {

    /** What the engine knows about the machine. */
    public static class MachineSpecs {
        /** Number of processors available. */
        public int processors;
    }

    private VLCUtil() {
    }

    /** The machine's specs, read from the running JVM. */
    public static MachineSpecs getMachineSpecs() {
        MachineSpecs specs = new MachineSpecs();
        // Never null here, unlike LibVLC, which reads /proc/cpuinfo and gives null when that
        // fails.
        specs.processors = Runtime.getRuntime().availableProcessors();
        return specs;
    }
}
