/*
 * Holds one sleep session's length, optional score, and start and end times.
 */
package com.landato.wellnesscoach.health.model

import java.time.Duration
import java.time.LocalDateTime

data class SleepData(
    val duration: Duration,
    val score: Int?,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime
)
