/*
 * Single-method callback that hands its implementer a boolean connection state.
 */
package com.landato.wellnesscoach.listener;

public interface ICDeviceConnectCallback {
    void OnDeviceConnect(boolean connected);
}
