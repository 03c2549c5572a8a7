package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.ExerciseData

/**
 * 运动数据查询回调
 */
interface ExerciseDataCallback : DataQueryCallback<ExerciseData>
