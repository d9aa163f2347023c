/*
 * Holds three fixed flags: push on or off, the ad agreement, and the night-time ad agreement. They
 * are set once in the constructor and read through getters. There are no setters, so a changed
 * choice needs a new instance.
 */
package com.pridalio.android.gamebase.base.push;

/** The user's push agreements that the push registration sends. */
public class PushConfiguration {
    private final boolean pushEnabled;
    private final boolean adAgreement;
    private final boolean adAgreementNight;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isAdAgreementNight() {
        return adAgreementNight;
    }
}
