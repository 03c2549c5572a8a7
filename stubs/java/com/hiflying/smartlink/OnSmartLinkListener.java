/*
 * Stand-in for OnSmartLinkListener of the HiFlying smart-link library (com.hiflying), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.hiflying.smartlink;

/**
 * Progress of a smart-link run, which hands the phone's Wi-Fi network to a device.
 */
public interface OnSmartLinkListener {

    /** A device joined the network. */
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
