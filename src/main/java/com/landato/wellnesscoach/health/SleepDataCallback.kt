package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.SleepData

/**
 * 睡眠数据查询回调
 */
interface SleepDataCallback : DataQueryCallback<SleepData>
