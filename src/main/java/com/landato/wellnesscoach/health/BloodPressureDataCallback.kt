package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.BloodPressureData

/**
 * 血压数据查询回调
 */
interface BloodPressureDataCallback : DataQueryCallback<BloodPressureData>
