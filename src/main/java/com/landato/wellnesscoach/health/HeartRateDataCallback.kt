package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.HeartRateData

/**
 * 心率数据查询回调
 */
interface HeartRateDataCallback : DataQueryCallback<HeartRateData>
