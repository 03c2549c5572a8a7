/*
 * Holds one water intake amount with the moment it was recorded.
 */
package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

data class WaterIntakeData(
    val amount: Float,
    val timestamp: LocalDateTime
)
