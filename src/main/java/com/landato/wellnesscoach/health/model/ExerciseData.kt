package com.landato.wellnesscoach.health.model

import java.time.LocalDateTime

/**
 * 运动数据
 */
data class ExerciseData(
    val exerciseType: String,
    val duration: java.time.Duration,
    val caloriesBurned: Float?,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime
)
