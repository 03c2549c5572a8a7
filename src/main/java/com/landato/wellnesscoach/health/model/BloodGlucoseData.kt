package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 血糖数据
 */
data class BloodGlucoseData(
    val level: Float,
    val timestamp: LocalDateTime
)
