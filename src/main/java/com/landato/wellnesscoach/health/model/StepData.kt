/*
 * Holds a step count taken over the span from startTime to endTime.
 */
package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

data class StepData(
    val count: Long,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime
)
