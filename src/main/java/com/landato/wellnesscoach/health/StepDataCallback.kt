package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.StepData

/**
 * 步数数据查询回调
 */
interface StepDataCallback : DataQueryCallback<StepData>
