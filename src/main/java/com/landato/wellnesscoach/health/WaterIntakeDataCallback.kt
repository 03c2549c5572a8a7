package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.WaterIntakeData

/**
 * 饮水数据查询回调
 */
interface WaterIntakeDataCallback : DataQueryCallback<WaterIntakeData>
