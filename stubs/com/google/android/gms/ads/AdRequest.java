/*
 * Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads): written for this
 * project, not the real SDK. No ad service is reached; a request carries no targeting.
 */
package com.google.android.gms.ads;

/** One request for an ad, made by {@link Builder#build()}. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds ad requests; the stand-in takes no targeting options. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
