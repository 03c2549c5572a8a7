/*
 * Holds one activity session's type, duration, start and end times, plus calories and distance,
 * which may be null.
 */
package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

data class ActivitySummaryData(
    val activityType: String,
    val duration: java.time.Duration,
    val caloriesBurned: Float?,
    val distance: Float?,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime
)
