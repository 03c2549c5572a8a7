/*
 * Wraps the Samsung Health Data SDK's HealthDataStore in a single shared instance. It connects to
 * the store, checks and requests permissions, reads steps, heart rate, blood pressure, active
 * time, weight and skin temperature, and writes weight, blood pressure and heart rate points.
 * connectToSamsungHealth must run first: it fetches the store and sets the connected flag that
 * isConnected() reads, and the permission methods, queryBodyTemperature and the insert methods
 * check that flag before doing work. Each public method other than isConnected() and disconnect
 * launches its work in a coroutine on the main dispatcher and reports through the callback object
 * it was given. Read methods turn an epoch-millisecond start into a local-time window ending now,
 * build an SDK request and map each returned data point into an app model. SDK exceptions and
 * other exceptions are logged and turned into error strings or HealthConnectionError values.
 */
package com.landato.wellnesscoach.health

import android.content.Context
import android.util.Log
import androidx.activity.ComponentActivity
import com.samsung.android.sdk.health.data.HealthDataService
import com.samsung.android.sdk.health.data.HealthDataStore
import com.samsung.android.sdk.health.data.data.HealthDataPoint
import com.samsung.android.sdk.health.data.error.HealthDataException
import com.samsung.android.sdk.health.data.permission.AccessType
import com.samsung.android.sdk.health.data.permission.Permission
import com.samsung.android.sdk.health.data.request.DataType
import com.samsung.android.sdk.health.data.request.DataTypes
import com.samsung.android.sdk.health.data.request.LocalTimeFilter
import com.samsung.android.sdk.health.data.request.LocalTimeGroup
import com.samsung.android.sdk.health.data.request.LocalTimeGroupUnit
import com.landato.wellnesscoach.health.model.ActivitySummaryData
import com.landato.wellnesscoach.health.model.BloodPressureData
import com.landato.wellnesscoach.health.model.BodyTemperatureData
import com.landato.wellnesscoach.health.model.HealthConnectionError
import com.landato.wellnesscoach.health.model.HeartRateData
import com.landato.wellnesscoach.health.model.StepData
import com.landato.wellnesscoach.health.model.WeightData
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 三星健康服务管理类
 *
 * 功能包括：
 * 1. 连接管理（HealthDataService连接、断开）
 * 2. 权限请求（记录读写权限）
 * 3. 数据读取（心率、步数、体温、体重、血压、活动汇总）
 * 4. 数据写入（体重、血压、心率等）
 * 5. 错误处理（详细的错误反馈）
 *
 * 单例模式，使用协程处理异步操作
 */
class SamsungHealthManager private constructor(){

    /**
     * Holds the one shared instance; the constructor is private, so getInstance is the only way to
     * obtain one.
     */
    companion object {
        private const val TAG = "SamsungHealthManager"

        @Volatile
        private var INSTANCE: SamsungHealthManager? = null

        /**
         * Double-checked locking: the unlocked read returns fast once the instance exists, and the
         * second check inside synchronized(this) stops two threads that both saw null from each
         * creating an instance.
         */
        @JvmStatic
        fun getInstance(): SamsungHealthManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SamsungHealthManager().also { INSTANCE = it }
            }
    }

    /**
     * Set by initHealthDataStore and cleared by disconnect; every SDK call goes through it.
     * Coroutines copy it into a local val before use, because a mutable property cannot be
     * smart-cast from nullable and may be set to null by a disconnect while the coroutine runs.
     */
    private var healthDataStore: HealthDataStore? = null
    /**
     * Set to true only inside a connect coroutine that found a non-null store; isConnected() also
     * requires the store to be non-null.
     */
    private var isConnected = false
    /**
     * Kept from the last connect so that disconnectFromSamsungHealth can call onDisconnected; each
     * later connect replaces it.
     */
    private var connectionCallback: ConnectionCallback? = null
    /**
     * The main dispatcher makes every callback here run on the main thread; SupervisorJob keeps
     * one failed coroutine from cancelling the others launched in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())


    /**
     * Replaces any previous store with a fresh one from HealthDataService.getStore but does not
     * touch isConnected. Queries that only check for a non-null store can therefore run after this
     * call alone, while methods that check isConnected() still refuse.
     */
    fun initHealthDataStore(context: Context) {
        healthDataStore = HealthDataService.getStore(context)
    }

    /**
     * 连接三星健康服务
     * @param context 应用上下文
     * @param callback 连接回调
     */
    fun connectToSamsungHealth(context: Context, callback: ConnectionCallback) {
        // Stored before any check, so a later disconnect reports to this callback even if this
        // connect fails.
        connectionCallback = callback
        // This outer try covers only the synchronous part, mainly getStore. Failures inside the
        // launched coroutine are caught by the inner try instead.
        try {
            // 初始化健康数据存储
            initHealthDataStore(context)
            // Success and probe results arrive through the callback after this method has
            // returned, on the main thread.
            scope.launch {
                try {
                    // 检查服务可用性
                    if (!isHealthDataServiceAvailable(context)) {
                        // Reached when the availability probe caught a HealthDataException. The
                        // probe returns true when no store exists, so that case is handled by the
                        // ?: run branch below.
                        callback.onConnectionFailed(HealthConnectionError.ServiceNotAvailable)
                        return@launch
                    }

                    // 初始化连接
                    healthDataStore?.let {
                        // The flag is set before onConnected, so a callback that immediately calls
                        // other methods of this class passes their isConnected() check.
                        isConnected = true
                        callback.onConnected()
                        Log.i(TAG, "成功连接到三星健康服务")
                    } ?: run {
                        // A missing store is reported with the same error as a failed probe.
                        callback.onConnectionFailed(HealthConnectionError.ServiceNotAvailable)
                    }
                } catch (e: HealthDataException) {
                    Log.e(TAG, "连接三星健康失败: ${e.message}", e)
                    // Chosen by case-insensitive substring of the message, first match wins. A
                    // message containing both "permission" and "timeout" gives PermissionDenied. A
                    // null message matches no branch and yields UnknownError with a fallback text.
                    val error = when {
                        e.message?.contains("old version", ignoreCase = true) == true ->
                            HealthConnectionError.OldVersionPlatform
                        e.message?.contains("permission", ignoreCase = true) == true ->
                            HealthConnectionError.PermissionDenied
                        e.message?.contains("timeout", ignoreCase = true) == true ->
                            HealthConnectionError.ConnectionTimeout
                        else -> HealthConnectionError.UnknownError(e.message ?: "未知错误")
                    }
                    callback.onConnectionFailed(error)
                } catch (e: Exception) {
                    // Catches non-SDK exceptions, including any the availability probe lets
                    // through.
                    Log.e(TAG, "连接过程中发生未知错误: ${e.message}", e)
                    callback.onConnectionFailed(HealthConnectionError.UnknownError(e.message ?: "连接过程中发生未知错误"))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "初始化连接失败: ${e.message}", e)
            // Reported synchronously, before any coroutine is launched.
            callback.onConnectionFailed(HealthConnectionError.UnknownError(e.message ?: "初始化连接失败"))
        }
    }

    /**
     * 断开连接
     */
    fun disconnectFromSamsungHealth() {
        try {
            // With the store cleared, every later method fails its null or isConnected() check
            // until connect runs again.
            healthDataStore = null
            isConnected = false
            // Runs synchronously on the caller's thread, on the callback from the most recent
            // connect, if there was one.
            connectionCallback?.onDisconnected()
            Log.i(TAG, "已断开与三星健康的连接")
        } catch (e: Exception) {
            Log.e(TAG, "断开连接时发生错误: ${e.message}", e)
        }
    }

    /**
     * 检查是否已连接
     */
    fun isConnected(): Boolean = isConnected && healthDataStore != null

    /**
     * 请求权限
     */
    fun requestPermissions(
        permissions: Set<Permission>,
        context: ComponentActivity,
        callback: PermissionCallback
    ) {
        // Checked before launching, so a not-connected error is reported synchronously, before
        // this method returns.
        if (!isConnected()) {
            callback.onPermissionError("未连接到三星健康服务，请先建立连接")
            return
        }


        scope.launch {
            try {
                // A disconnect after this snapshot does not affect the store used by this request.
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onPermissionError("健康数据存储不可用")
                    return@launch
                }


                // 检查当前已授予的权限
                val grantedPermissions = healthDataStore.getGrantedPermissions(permissions)
                // Set difference: the requested permissions the store does not report as granted.
                // Example: asking for {A, B, C} with only {A} granted leaves {B, C}.
                val unauthorizedPermissions = permissions - grantedPermissions

                if (unauthorizedPermissions.isEmpty()) {
                    // If nothing is missing, no permission request is shown and the callback gets
                    // the granted set at once.
                    callback.onPermissionGranted(grantedPermissions)
                    return@launch
                }

                // 请求未授权的权限
                healthDataStore.requestPermissions(unauthorizedPermissions, context)

                // 验证授权结果
                val finalGrantedPermissions = healthDataStore.getGrantedPermissions(permissions)
                // Re-queries the whole requested set, not only the ones just asked for. Continuing
                // the example, if the user grants only B, deniedPermissions is {C} and
                // onPermissionDenied receives just {C}.
                val deniedPermissions = permissions - finalGrantedPermissions

                if (deniedPermissions.isEmpty()) {
                    callback.onPermissionGranted(finalGrantedPermissions)
                    Log.i(TAG, "所有权限申请成功: ${finalGrantedPermissions.size} 个权限")
                } else {
                    callback.onPermissionDenied(deniedPermissions)
                    Log.w(TAG, "部分权限被拒绝: ${deniedPermissions.size} 个权限")
                }
            } catch (e: HealthDataException) {
                Log.e(TAG, "Permission application failed.: ${e.message}", e)
                callback.onPermissionError("Permission application failed.: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "权限申请过程中发生未知错误: ${e.message}", e)
                // Non-SDK failures are reported with the same message prefix as SDK ones; only the
                // log text differs.
                callback.onPermissionError("Permission application failed.: ${e.message}")
            }
        }
    }

    /**
     * 检查权限状态
     */
    fun checkPermissions(permissions: Set<Permission>, callback: PermissionCallback) {
        if (!isConnected()) {
            callback.onPermissionError("未连接到三星健康服务")
            return
        }

        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onPermissionError("健康数据存储不可用")
                    return@launch
                }

                val grantedPermissions = healthDataStore.getGrantedPermissions(permissions)
                // Never prompts the user. Exactly one of granted or denied is reported, and denied
                // carries only the missing permissions.
                val unauthorizedPermissions = permissions - grantedPermissions

                if (unauthorizedPermissions.isEmpty()) {
                    callback.onPermissionGranted(grantedPermissions)
                } else {
                    callback.onPermissionDenied(unauthorizedPermissions)
                }
                // Logged after either outcome, with counts from this single query.
                Log.i(TAG, "权限检查完成: ${grantedPermissions.size} 个已授予, ${unauthorizedPermissions.size} 个未授予")
            } catch (e: Exception) {
                Log.e(TAG, "权限检查失败: ${e.message}", e)
                callback.onPermissionError("权限检查失败: ${e.message}")
            }
        }
    }

    /**
     * 获取已授予的权限列表
     */
    fun getGrantedPermissions(callback: PermissionCallback) {
        if (!isConnected()) {
            callback.onPermissionError("未连接到三星健康服务")
            return
        }

        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onPermissionError("健康数据存储不可用")
                    return@launch
                }

                // 获取所有常用权限的状态
                val allPermissions = PermissionHelper.createFullPermissions()
                // Takes no permission set from the caller; it queries the set from
                // PermissionHelper.createFullPermissions(). Whatever subset is granted, even an
                // empty one, goes to onPermissionGranted, and onPermissionDenied is not called
                // here.
                val grantedPermissions = healthDataStore.getGrantedPermissions(allPermissions)
                callback.onPermissionGranted(grantedPermissions)
                Log.i(TAG, "当前已授予权限数量: ${grantedPermissions.size}")
            } catch (e: Exception) {
                Log.e(TAG, "获取已授予权限失败: ${e.message}", e)
                callback.onPermissionError("获取权限失败: ${e.message}")
            }
        }
    }

    /**
     * 查询步数数据
     */
    fun queryStepCount(startTime: Long, callback: StepDataCallback) {
        // Checks only that a store exists, not isConnected(), so it runs once initHealthDataStore
        // has been called.
        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                // The window ends when the coroutine runs and starts at startTime, converted from
                // epoch milliseconds to local date-time in the device's default zone. Example:
                // startTime 0 on a device in UTC+8 gives 1970-01-01T08:00.
                val endTime = LocalDateTime.now()
                val startTimeFilter = LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(startTime),
                    java.time.ZoneId.systemDefault()
                )
                val timeFilter = LocalTimeFilter.of(startTimeFilter, endTime)

                // Asks for the TOTAL aggregate grouped into one-hour local-time buckets, so the
                // result holds an entry per hourly bucket rather than one sum for the whole
                // window.
                val request = DataType.StepsType.TOTAL.requestBuilder
                    .setLocalTimeFilter(timeFilter)
                    .setLocalTimeFilterWithGroup(
                        timeFilter,
                        LocalTimeGroup.of(LocalTimeGroupUnit.HOURLY, 1)
                    )
                    .build()

                val baseFloatDataList = healthDataStore.aggregateData(request).dataList
                // The casts assume each aggregate value is a Long and each bucket bound a
                // LocalDateTime. A mismatch or null throws and is reported through the generic
                // Exception branch as "查询失败", not the step-specific message.
                val stepData = baseFloatDataList.map { baseFloatData ->
                    StepData(
                        count = baseFloatData.value as Long,
                        startTime = baseFloatData.startLocalDateTime as LocalDateTime,
                        endTime = baseFloatData.endLocalDateTime as LocalDateTime
                    )
                }

                // A window with no data yields an empty list through onSuccess, not an error.
                callback.onSuccess(stepData)
                Log.i(TAG, "步数查询成功，获取到 ${stepData.size} 条记录")
            } catch (e: HealthDataException) {
                Log.e(TAG, "步数查询失败: ${e.message}", e)
                callback.onError("步数查询失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "步数查询过程中发生未知错误: ${e.message}", e)
                callback.onError("查询失败: ${e.message}")
            }
        }
    }

    /**
     * 查询心率数据
     */
    fun queryHeartRate(startTime: Long, callback: HeartRateDataCallback) {
        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                val endTime = LocalDateTime.now()
                val startTimeFilter = LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(startTime),
                    java.time.ZoneId.systemDefault()
                )
                val timeFilter = LocalTimeFilter.of(startTimeFilter, endTime)

                // Reads raw heart-rate records rather than an aggregate, so each stored
                // measurement in the window becomes one entry.
                val request = DataTypes.HEART_RATE.readDataRequestBuilder
                    .setLocalTimeFilter(timeFilter)
                    .build()

                val baseFloatDataList = healthDataStore.readData(request).dataList
                // A missing rate becomes 0, and toInt truncates, so 72.9 becomes 72. Only the
                // start time of each record is kept.
                val heartRateData = baseFloatDataList.map { baseFloatData ->
                    HeartRateData(
                        rate = baseFloatData.getValueOrDefault(DataType.HeartRateType.HEART_RATE, 0f).toInt(),
                        timestamp = baseFloatData.startLocalDateTime as LocalDateTime
                    )
                }

                callback.onSuccess(heartRateData)
                Log.i(TAG, "心率查询成功，获取到 ${heartRateData.size} 条记录")
            } catch (e: HealthDataException) {
                Log.e(TAG, "心率查询失败: ${e.message}", e)
                callback.onError("心率查询失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "心率查询过程中发生未知错误: ${e.message}", e)
                callback.onError("查询失败: ${e.message}")
            }
        }
    }

    /**
     * 查询血压数据
     */
    fun queryBloodPressure(startTime: Long, callback: BloodPressureDataCallback) {
        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                val endTime = LocalDateTime.now()
                val startTimeFilter = LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(startTime),
                    java.time.ZoneId.systemDefault()
                )
                val timeFilter = LocalTimeFilter.of(startTimeFilter, endTime)

                val request = DataTypes.BLOOD_PRESSURE.readDataRequestBuilder
                    .setLocalTimeFilter( timeFilter)
                    .build()

                val baseFloatDataList = healthDataStore.readData(request).dataList
                // A record that lacks either field gets 0f for that field instead of being
                // skipped.
                val bloodPressureData = baseFloatDataList.map { baseFloatData ->
                    BloodPressureData(
                        systolic = baseFloatData.getValue(DataType.BloodPressureType.SYSTOLIC) ?: 0f,
                        diastolic = baseFloatData.getValue(DataType.BloodPressureType.DIASTOLIC) ?: 0f,
                        timestamp = baseFloatData.startLocalDateTime as LocalDateTime
                    )
                }

                callback.onSuccess(bloodPressureData)
                Log.i(TAG, "血压查询成功，获取到 ${bloodPressureData.size} 条记录")
            } catch (e: HealthDataException) {
                Log.e(TAG, "血压查询失败: ${e.message}", e)
                callback.onError("血压查询失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "血压查询过程中发生未知错误: ${e.message}", e)
                callback.onError("查询失败: ${e.message}")
            }
        }
    }

    /**
     * 查询活动汇总数据
     */
    fun queryActivitySummary(startTime: Long, callback: ActivitySummaryDataCallback) {
        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                val endTime = LocalDateTime.now()
                val startTimeFilter = LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(startTime),
                    java.time.ZoneId.systemDefault()
                )
                val timeFilter = LocalTimeFilter.of(startTimeFilter, endTime)

                // Only total active time is read from the store. The calories are always 0 and the
                // distance null in every returned entry.
                val request = DataType.ActivitySummaryType.TOTAL_ACTIVE_TIME.requestBuilder
                    .setLocalTimeFilter(timeFilter)
                    .build()

                // No LocalTimeGroup is set, unlike queryStepCount, so entries are not split into
                // hourly buckets.
                val baseFloatDataList = healthDataStore.aggregateData(request).dataList
                // A missing value becomes Duration.ZERO; a value of any other type makes the cast
                // throw, which lands in the generic Exception branch.
                val activitySummaryData = baseFloatDataList.map { baseFloatData ->
                    ActivitySummaryData(
                        activityType = "",
                        duration = baseFloatData.getValueOrDefault(Duration.ZERO) as Duration,
                        caloriesBurned = 0f,
                        distance = null,
                        startTime = baseFloatData.startLocalDateTime as LocalDateTime,
                        endTime = baseFloatData.endLocalDateTime as LocalDateTime
                    )
                }

                callback.onSuccess(activitySummaryData)
                Log.i(TAG, "活动汇总查询成功，获取到 ${activitySummaryData.size} 条记录")
            } catch (e: HealthDataException) {
                Log.e(TAG, "活动汇总查询失败: ${e.message}", e)
                callback.onError("活动汇总查询失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "活动汇总查询过程中发生未知错误: ${e.message}", e)
                callback.onError("查询失败: ${e.message}")
            }
        }
    }

    /**
     * 查询体重数据
     */
    fun queryWeight(startTime: Long, callback: WeightDataCallback) {
        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                val endTime = LocalDateTime.now()
                val startTimeFilter = LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(startTime),
                    java.time.ZoneId.systemDefault()
                )
                val timeFilter = LocalTimeFilter.of(startTimeFilter, endTime)

                // Weight is read from the body-composition data type; only its WEIGHT field is
                // used, and it defaults to 0f when absent.
                val request = DataTypes.BODY_COMPOSITION.readDataRequestBuilder
                    .setLocalTimeFilter( timeFilter)
                    .build()

                val baseFloatDataList = healthDataStore.readData(request).dataList
                val weightData = baseFloatDataList.map { baseFloatData ->
                    WeightData(
                        weight = baseFloatData.getValue(DataType.BodyCompositionType.WEIGHT) ?: 0f,
                        timestamp = baseFloatData.startLocalDateTime as LocalDateTime
                    )
                }

                // Logs the whole mapped list at warning level before delivering it.
                Log.w(TAG, "queryWeight: $weightData")
                callback.onSuccess(weightData)
                Log.i(TAG, "体重查询成功，获取到 ${weightData.size} 条记录")
            } catch (e: HealthDataException) {
                Log.e(TAG, "体重查询失败: ${e.message}", e)
                callback.onError("体重查询失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "体重查询过程中发生未知错误: ${e.message}", e)
                callback.onError("查询失败: ${e.message}")
            }
        }
    }

    /**
     * 查询体温数据
     */
    fun queryBodyTemperature(startTime: Long, callback: BodyTemperatureDataCallback) {
        // Of the read methods, only this one also requires isConnected(), and it reports that
        // failure synchronously.
        if (!isConnected()) {
            callback.onError("未连接到三星健康服务")
            return
        }

        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                val endTime = LocalDateTime.now()
                val startTimeFilter = LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(startTime),
                    java.time.ZoneId.systemDefault()
                )
                val timeFilter = LocalTimeFilter.of(startTimeFilter, endTime)

                // Reads the SKIN_TEMPERATURE data type and maps it into BodyTemperatureData;
                // missing values become 0f.
                val request = DataTypes.SKIN_TEMPERATURE.readDataRequestBuilder
                    .setLocalTimeFilter( timeFilter)
                    .build()

                val baseFloatDataList = healthDataStore.readData(request).dataList
                val temperatureData = baseFloatDataList.map { baseFloatData ->
                    BodyTemperatureData(
                        temperature = baseFloatData.getValueOrDefault(DataType.SkinTemperatureType.SKIN_TEMPERATURE, 0f),
                        timestamp = baseFloatData.startLocalDateTime as LocalDateTime
                    )
                }

                callback.onSuccess(temperatureData)
                Log.i(TAG, "体温查询成功，获取到 ${temperatureData.size} 条记录")
            } catch (e: HealthDataException) {
                Log.e(TAG, "体温查询失败: ${e.message}", e)
                callback.onError("体温查询失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "体温查询过程中发生未知错误: ${e.message}", e)
                callback.onError("查询失败: ${e.message}")
            }
        }
    }

    /**
     * 插入体重数据
     */
    fun insertWeightData(data: WeightData, callback: DataInsertCallback) {
        if (!isConnected()) {
            callback.onError("未连接到三星健康服务")
            return
        }

        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                // Start and end are the same instant: the LocalDateTime resolved in the default
                // zone and cut to whole seconds, so 08:30:15.750 is stored as 08:30:15.
                val weightDataPoint = HealthDataPoint.builder()
                    .setStartTime(Instant.ofEpochSecond(data.timestamp.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()))
                    .setEndTime(Instant.ofEpochSecond(data.timestamp.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()))
                    .addFieldData(DataType.BodyCompositionType.WEIGHT, data.weight)
                    .build()

                val request = DataTypes.BODY_COMPOSITION.insertDataRequestBuilder
                    .addData(weightDataPoint)
                    .build()
                // Any exception from building the point or inserting it is caught below and
                // reported through onError.
                healthDataStore.insertData(request)
            } catch (e: HealthDataException) {
                Log.e(TAG, "插入体重数据失败: ${e.message}", e)
                callback.onError("插入体重数据失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "插入体重数据过程中发生未知错误: ${e.message}", e)
                callback.onError("插入失败: ${e.message}")
            }
        }
    }

    /**
     * 插入血压数据
     */
    fun insertBloodPressureData(data: BloodPressureData, callback: DataInsertCallback) {
        if (!isConnected()) {
            callback.onError("未连接到三星健康服务")
            return
        }

        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                // Systolic and diastolic go into one data point, so both share the same
                // second-precision timestamp.
                val bloodPressureDataPoint = HealthDataPoint.builder()
                    .setStartTime(Instant.ofEpochSecond(data.timestamp.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()))
                    .setEndTime(Instant.ofEpochSecond(data.timestamp.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()))
                    .addFieldData(DataType.BloodPressureType.SYSTOLIC, data.systolic)
                    .addFieldData(DataType.BloodPressureType.DIASTOLIC, data.diastolic)
                    .build()

                val request = DataTypes.BLOOD_PRESSURE.insertDataRequestBuilder
                    .addData(bloodPressureDataPoint)
                    .build()
                healthDataStore.insertData(request)
            } catch (e: HealthDataException) {
                Log.e(TAG, "插入血压数据失败: ${e.message}", e)
                callback.onError("插入血压数据失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "插入血压数据过程中发生未知错误: ${e.message}", e)
                callback.onError("插入失败: ${e.message}")
            }
        }
    }

    /**
     * 插入心率数据
     */
    fun insertHeartRateData(data: HeartRateData, callback: DataInsertCallback) {
        if (!isConnected()) {
            callback.onError("未连接到三星健康服务")
            return
        }

        scope.launch {
            try {
                val healthDataStore = healthDataStore
                if (healthDataStore == null) {
                    callback.onError("健康数据存储不可用")
                    return@launch
                }

                // The Int rate is widened to Float for the HEART_RATE field, so 72 is stored as
                // 72.0.
                val heartRateDataPoint = HealthDataPoint.builder()
                    .setStartTime(Instant.ofEpochSecond(data.timestamp.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()))
                    .setEndTime(Instant.ofEpochSecond(data.timestamp.atZone(java.time.ZoneId.systemDefault()).toEpochSecond()))
                    .addFieldData(DataType.HeartRateType.HEART_RATE, data.rate.toFloat())
                    .build()

                val request = DataTypes.HEART_RATE.insertDataRequestBuilder
                    .addData(heartRateDataPoint)
                    .build()
                healthDataStore.insertData(request)
            } catch (e: HealthDataException) {
                Log.e(TAG, "插入心率数据失败: ${e.message}", e)
                callback.onError("插入心率数据失败: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "插入心率数据过程中发生未知错误: ${e.message}", e)
                callback.onError("插入失败: ${e.message}")
            }
        }
    }

    private suspend fun syncHeartRateData(lastSyncTime: Long) {
    }

    private suspend fun syncWeightData(lastSyncTime: Long) {
    }

    private suspend fun syncBloodPressureData(lastSyncTime: Long) {
    }

    private suspend fun syncSleepData(lastSyncTime: Long) {
    }

    private suspend fun syncBodyTemperatureData(lastSyncTime: Long) {
    }

    private suspend fun syncActivityData(lastSyncTime: Long) {
    }

    /**
     * 检查三星健康服务是否可用
     */
    private suspend fun isHealthDataServiceAvailable(context: Context): Boolean {
        // Probes the service by asking for the granted state of one permission, step-count WRITE.
        // The returned set is discarded; only whether the call throws matters.
        var available = false
        // The check runs in the calling coroutine, so the value returned is the result of the check.
        run {
            try {
                val healthDataStore = healthDataStore
                // With no store, no probe runs and available still becomes true;
                // connectToSamsungHealth handles that case in its own ?: run branch.
                if (healthDataStore != null) {
                    val testPermissions = setOf(
                        Permission.of(DataTypes.STEPS, AccessType.WRITE)
                    )
                    healthDataStore.getGrantedPermissions(testPermissions)
                }
                available = true
            } catch (e: HealthDataException) {
                Log.e(TAG, "检查三星健康服务可用性失败: ${e.message}", e)
                // Only HealthDataException is turned into false; other exceptions propagate to the
                // generic catch in connectToSamsungHealth.
                available = false
            }
        }
        return available
    }
}
