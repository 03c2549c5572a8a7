package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 体温数据
 */
data class BodyTemperatureData(
    val temperature: Float,
    val timestamp: LocalDateTime
)
