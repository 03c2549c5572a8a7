/*
 * Receives connection lifecycle events: connected, disconnected, or failed with a
 * HealthConnectionError.
 */
package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.HealthConnectionError

/**
 * 连接回调
 */
interface ConnectionCallback {
    fun onConnected()
    fun onDisconnected()
    fun onConnectionFailed(error: HealthConnectionError)
}
