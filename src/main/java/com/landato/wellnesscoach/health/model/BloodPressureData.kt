package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 血压数据
 */
data class BloodPressureData(
    val systolic: Float, // 收缩压
    val diastolic: Float, // 舒张压
    val timestamp: LocalDateTime
)
