package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 身高数据
 */
data class HeightData(
    val height: Float,
    val timestamp: LocalDateTime
)
