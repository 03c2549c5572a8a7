package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.OxygenSaturationData

/**
 * 血氧饱和度数据查询回调
 */
interface OxygenSaturationDataCallback : DataQueryCallback<OxygenSaturationData>
