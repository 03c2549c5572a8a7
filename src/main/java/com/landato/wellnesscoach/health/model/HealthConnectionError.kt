/*
 * Sealed set of connection errors, each pairing a message with a numeric code; four fixed
 * singletons use codes 1001 to 1004.
 */
package com.landato.wellnesscoach.health.model

/**
 * 连接错误类型
 */
sealed class HealthConnectionError(val message: String, val code: Int) {
    object ServiceNotAvailable : HealthConnectionError("三星健康服务不可用", 1001)
    object OldVersionPlatform : HealthConnectionError("三星健康版本过旧，需要更新", 1002)
    object ConnectionTimeout : HealthConnectionError("连接超时", 1003)
    object PermissionDenied : HealthConnectionError("权限被拒绝", 1004)
    /**
     * The caller supplies the message, and the code is always 9999.
     */
    class UnknownError(message: String) : HealthConnectionError(message, 9999)
}
