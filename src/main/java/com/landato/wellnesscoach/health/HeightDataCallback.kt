package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.HeightData

/**
 * 身高数据查询回调
 */
interface HeightDataCallback : DataQueryCallback<HeightData>
