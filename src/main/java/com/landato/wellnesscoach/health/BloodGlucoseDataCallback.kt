package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.BloodGlucoseData

/**
 * 血糖数据查询回调
 */
interface BloodGlucoseDataCallback : DataQueryCallback<BloodGlucoseData>
