package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 心率数据
 */
data class HeartRateData(
    val rate: Int, // 心率
    val timestamp: LocalDateTime // 时间戳
)
