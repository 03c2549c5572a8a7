/*
 * Stand-in for SmartLinkedModule of the HiFlying smart-link library (com.hiflying), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.hiflying.smartlink;

/**
 * A device that joined the network through smart-link.
 */
public class SmartLinkedModule {
    private final String mac;

    public SmartLinkedModule(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
