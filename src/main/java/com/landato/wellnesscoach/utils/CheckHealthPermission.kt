/*
 * Checks Health Connect availability and loads the granted permission set into MainActivity's
 * HealthPermissions. getHealthPermissions returns early when the activity already holds a
 * non-empty set; otherwise getHealthPermissionsByClient queries the client's permission controller
 * in a background coroutine and writes the result back to the activity.
 */
package com.landato.wellnesscoach.utils

import android.content.Context
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import com.landato.wellnesscoach.activity.MainActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CheckHealthPermission(Context: Context) {

    var mcontext: Context? = Context

    fun supportHealth(): Boolean {
        val response = HealthConnectClient.getSdkStatus(mcontext!!)
        // Only the two unavailable statuses count as unsupported; any other status returns true.
        return response != HealthConnectClient.SDK_UNAVAILABLE && response != HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
    }

    fun getHealthPermissions(activity: MainActivity) {
        activity.registerForActivityResult(PermissionController.createRequestPermissionResultContract()) {setpermissions : Set<String> ->
            activity.HealthPermissions = setpermissions
        }
        if (activity.HealthPermissions !=null ){
            if (activity.HealthPermissions!!.isNotEmpty()){
                if(activity.HealthPermissions!!.size != 0) return
            }
        }
        getHealthPermissionsByClient(activity)
    }

    fun getHealthPermissionsByClient(activity: MainActivity){
        val healthConnectClient = HealthConnectClient.getOrCreate(activity)
        // HealthPermissions is set only once the coroutine finishes, so it may still be stale
        // right after this returns.
        GlobalScope.launch {
            val setPermissions = healthConnectClient?.permissionController?.getGrantedPermissions()
            activity.HealthPermissions = setPermissions
            activity.HealthPermissions?.forEach {
               Log.w("getHealthPermissionsByClient: ", it)
            }
        }
    }

}
