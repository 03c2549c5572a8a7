/*
 * Holds one weight reading with the moment it was recorded.
 */
package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

data class WeightData(
    val weight: Float,
    val timestamp: LocalDateTime
)
