/*
 * Permission request outcome: the granted and the denied Samsung Health Permission sets, or error
 * text.
 */
package com.landato.wellnesscoach.health

import com.samsung.android.sdk.health.data.permission.Permission

/**
 * 权限请求回调接口
 */
interface PermissionCallback {
    fun onPermissionGranted(grantedPermissions: Set<Permission>)
    fun onPermissionDenied(deniedPermissions: Set<Permission>)
    fun onPermissionError(error: String)
}
