package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.WeightData

/**
 * 体重数据查询回调
 */
interface WeightDataCallback : DataQueryCallback<WeightData>
