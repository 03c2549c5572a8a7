package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.BodyTemperatureData

/**
 * 体温数据查询回调
 */
interface BodyTemperatureDataCallback : DataQueryCallback<BodyTemperatureData>
