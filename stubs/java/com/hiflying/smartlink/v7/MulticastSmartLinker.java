/*
 * Stand-in for MulticastSmartLinker of the HiFlying smart-link library (com.hiflying), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses, plus
 * playDevice.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

/**
 * Sends the phone's Wi-Fi name and password to a device waiting to join the network. The stand-in sends
 * nothing: no device links, and the run does not time out, unless a run plays it through {@link #playDevice}.
 */
public class MulticastSmartLinker {

    private static MulticastSmartLinker instance;

    private OnSmartLinkListener listener;
    private boolean running;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public void start(Context context, String password, String ssid) throws Exception {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * The stand-in's one way in for a run that plays the device (not a library method), on the calling
     * thread, while a smart-link run is started: with a MAC address the device joins the network (onLinked,
     * then onCompleted); with null the run times out.
     */
    public void playDevice(String macAddress) {
        if (!running || listener == null) {
            return;
        }
        if (macAddress == null) {
            listener.onTimeOut();
        } else {
            listener.onLinked(new SmartLinkedModule(macAddress));
            listener.onCompleted();
        }
    }
}
