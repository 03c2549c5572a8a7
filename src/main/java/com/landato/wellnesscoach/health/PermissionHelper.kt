/*
 * Builds Samsung Health data SDK Permission objects by pairing a DataTypes constant with an
 * AccessType through Permission.of, with one read and one write creator for each of twelve health
 * categories. The bundle functions combine these creators: the basic sets cover steps, heart rate,
 * blood pressure, body composition and sleep in one access mode, while the full set covers every
 * category in both modes. hasPermission and filterPermissionsByAccessType query an existing set,
 * and getPermissionDescription turns one Permission into a Chinese label made of a data type name
 * and an access mode. The object holds no state, and @JvmStatic lets Java callers use every
 * function as a static method.
 */
package com.landato.wellnesscoach.health

import com.samsung.android.sdk.health.data.permission.AccessType
import com.samsung.android.sdk.health.data.permission.Permission
import com.samsung.android.sdk.health.data.request.DataTypes

/**
 * 数据权限工具类
 * 用于创建和管理健康数据访问权限
 */
object PermissionHelper {

    // 步数数据权限
    @JvmStatic
    fun createStepReadPermission(): Permission =
        Permission.of(DataTypes.STEPS, AccessType.READ)

    /**
     * Each write creator uses the same DataTypes constant as the read creator above it and changes
     * only AccessType.WRITE, so read and write access for a category are separate permissions.
     */
    @JvmStatic
    fun createStepWritePermission(): Permission =
        Permission.of(DataTypes.STEPS, AccessType.WRITE)

    // 心率数据权限
    @JvmStatic
    fun createHeartRateReadPermission(): Permission =
        Permission.of(DataTypes.HEART_RATE, AccessType.READ)

    @JvmStatic
    fun createHeartRateWritePermission(): Permission =
        Permission.of(DataTypes.HEART_RATE, AccessType.WRITE)

    // 血压数据权限
    @JvmStatic
    fun createBloodPressureReadPermission(): Permission =
        Permission.of(DataTypes.BLOOD_PRESSURE, AccessType.READ)

    /**
     * Blood pressure write is part of both createBasicWritePermissions and createFullPermissions.
     */
    @JvmStatic
    fun createBloodPressureWritePermission(): Permission =
        Permission.of(DataTypes.BLOOD_PRESSURE, AccessType.WRITE)

    // 体重数据权限
    @JvmStatic
    fun createWeightReadPermission(): Permission =
        Permission.of(DataTypes.BODY_COMPOSITION, AccessType.READ)

    /**
     * Weight uses BODY_COMPOSITION, which is the same data type the height creators use.
     */
    @JvmStatic
    fun createWeightWritePermission(): Permission =
        Permission.of(DataTypes.BODY_COMPOSITION, AccessType.WRITE)

    // 睡眠数据权限
    @JvmStatic
    fun createSleepReadPermission(): Permission =
        Permission.of(DataTypes.SLEEP, AccessType.READ)

    /**
     * Sleep is the last category included in the basic sets.
     */
    @JvmStatic
    fun createSleepWritePermission(): Permission =
        Permission.of(DataTypes.SLEEP, AccessType.WRITE)

    // 血糖数据权限
    @JvmStatic
    fun createBloodGlucoseReadPermission(): Permission =
        Permission.of(DataTypes.BLOOD_GLUCOSE, AccessType.READ)

    /**
     * Blood glucose and every category after it appear only in createFullPermissions, not in the
     * basic sets.
     */
    @JvmStatic
    fun createBloodGlucoseWritePermission(): Permission =
        Permission.of(DataTypes.BLOOD_GLUCOSE, AccessType.WRITE)

    // 体温数据权限
    @JvmStatic
    fun createBodyTemperatureReadPermission(): Permission =
        Permission.of(DataTypes.SKIN_TEMPERATURE, AccessType.READ)

    /**
     * Body temperature is requested through SKIN_TEMPERATURE.
     */
    @JvmStatic
    fun createBodyTemperatureWritePermission(): Permission =
        Permission.of(DataTypes.SKIN_TEMPERATURE, AccessType.WRITE)

    // 血氧饱和度数据权限
    @JvmStatic
    fun createOxygenSaturationReadPermission(): Permission =
        Permission.of(DataTypes.BLOOD_OXYGEN, AccessType.READ)

    /**
     * Oxygen saturation is requested through BLOOD_OXYGEN.
     */
    @JvmStatic
    fun createOxygenSaturationWritePermission(): Permission =
        Permission.of(DataTypes.BLOOD_OXYGEN, AccessType.WRITE)

    // 运动数据权限
    @JvmStatic
    fun createExerciseReadPermission(): Permission =
        Permission.of(DataTypes.EXERCISE, AccessType.READ)

    @JvmStatic
    fun createExerciseWritePermission(): Permission =
        Permission.of(DataTypes.EXERCISE, AccessType.WRITE)

    // 活动汇总数据权限
    @JvmStatic
    fun createActivitySummaryReadPermission(): Permission =
        Permission.of(DataTypes.ACTIVITY_SUMMARY, AccessType.READ)

    /**
     * ACTIVITY_SUMMARY has no branch in getPermissionDescription, so its label uses the SDK's raw
     * type name.
     */
    @JvmStatic
    fun createActivitySummaryWritePermission(): Permission =
        Permission.of(DataTypes.ACTIVITY_SUMMARY, AccessType.WRITE)

    // 身高数据权限
    @JvmStatic
    fun createHeightReadPermission(): Permission =
        Permission.of(DataTypes.BODY_COMPOSITION, AccessType.READ)  // 身高与体重共用体成分数据类型

    /**
     * Height write uses BODY_COMPOSITION, the same pairing as createWeightWritePermission.
     */
    @JvmStatic
    fun createHeightWritePermission(): Permission =
        Permission.of(DataTypes.BODY_COMPOSITION, AccessType.WRITE)

    // 饮水数据权限
    @JvmStatic
    fun createWaterIntakeReadPermission(): Permission =
        Permission.of(DataTypes.WATER_INTAKE, AccessType.READ)

    @JvmStatic
    fun createWaterIntakeWritePermission(): Permission =
        Permission.of(DataTypes.WATER_INTAKE, AccessType.WRITE)

    /**
     * 创建基础读取权限集合
     */
    @JvmStatic
    fun createBasicReadPermissions(): Set<Permission> = setOf(
        createStepReadPermission(),
        createHeartRateReadPermission(),
        createBloodPressureReadPermission(),
        createWeightReadPermission(),
        createSleepReadPermission()
    )

    /**
     * 创建基础写入权限集合
     */
    @JvmStatic
    fun createBasicWritePermissions(): Set<Permission> = setOf(
        createStepWritePermission(),
        createHeartRateWritePermission(),
        createBloodPressureWritePermission(),
        createWeightWritePermission(),
        createSleepWritePermission()
    )

    /**
     * 创建完整权限集合（读写）
     */
    @JvmStatic
    fun createFullPermissions(): Set<Permission> = setOf(
        // 读取权限
        createStepReadPermission(),
        createHeartRateReadPermission(),
        createBloodPressureReadPermission(),
        createWeightReadPermission(),
        createSleepReadPermission(),
        createBloodGlucoseReadPermission(),
        createBodyTemperatureReadPermission(),
        createOxygenSaturationReadPermission(),
        createExerciseReadPermission(),
        createActivitySummaryReadPermission(),
        createHeightReadPermission(),
        createWaterIntakeReadPermission(),
        // 写入权限
        createStepWritePermission(),
        createHeartRateWritePermission(),
        createBloodPressureWritePermission(),
        createWeightWritePermission(),
        createSleepWritePermission(),
        createBloodGlucoseWritePermission(),
        createBodyTemperatureWritePermission(),
        createOxygenSaturationWritePermission(),
        createExerciseWritePermission(),
        createActivitySummaryWritePermission(),
        createHeightWritePermission(),
        createWaterIntakeWritePermission()
    )

    /**
     * 检查权限是否包含在权限集合中
     */
    @JvmStatic
    fun hasPermission(permissions: Set<Permission>, dataType: String, accessType: AccessType): Boolean {
        // Matching is done on the data type's name string, so callers pass DataTypes.X.name, and
        // an empty set returns false. For example, a set holding only createStepReadPermission(),
        // checked with DataTypes.STEPS.name and AccessType.WRITE, gives false because the access
        // type differs.
        return permissions.any {
            it.dataType.name == dataType && it.accessType == accessType
        }
    }

    /**
     * 过滤权限集合，只保留指定访问类型的权限
     */
    @JvmStatic
    fun filterPermissionsByAccessType(permissions: Set<Permission>, accessType: AccessType): Set<Permission> {
        // Returns a new set that keeps the input's iteration order, and an empty input or no match
        // gives an empty set.
        return permissions.filter { it.accessType == accessType }.toSet()
    }

    /**
     * 获取权限的描述信息
     */
    @JvmStatic
    fun getPermissionDescription(permission: Permission): String {
        // The when checks its branches from top to bottom and takes the first name that matches.
        val dataTypeName = when (permission.dataType.name) {
            DataTypes.STEPS.name -> "步数"
            DataTypes.HEART_RATE.name -> "心率"
            DataTypes.BLOOD_PRESSURE.name -> "血压"
            // BODY_COMPOSITION permissions, including those from the height creators, match here
            // first and get the weight label.
            DataTypes.BODY_COMPOSITION.name -> "体重"
            DataTypes.SLEEP.name -> "睡眠"
            DataTypes.BLOOD_GLUCOSE.name -> "血糖"
            DataTypes.SKIN_TEMPERATURE.name -> "体温"
            DataTypes.BLOOD_OXYGEN.name -> "血氧饱和度"
            // Only EXERCISE matches this branch, and ACTIVITY_SUMMARY permissions fall through to
            // else.
            DataTypes.EXERCISE.name -> "运动/活动汇总"
            DataTypes.BODY_COMPOSITION.name -> "身高"
            DataTypes.WATER_INTAKE.name -> "水分摄入"
            else -> permission.dataType.name
        }

        // This when is an expression with no else branch, so it compiles only while READ and WRITE
        // cover every AccessType value.
        val accessTypeName = when (permission.accessType) {
            AccessType.READ -> "读取"
            AccessType.WRITE -> "写入"
        }

        // For example, createStepReadPermission() yields "步数" and "读取", which gives "步数读取权限",
        // while createWeightWritePermission() gives "体重写入权限".
        return "${dataTypeName}${accessTypeName}权限"
    }
}
