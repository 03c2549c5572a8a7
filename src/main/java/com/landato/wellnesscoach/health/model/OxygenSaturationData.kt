package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 血氧饱和度数据
 */
data class OxygenSaturationData(
    val saturation: Float,
    val timestamp: LocalDateTime
)
