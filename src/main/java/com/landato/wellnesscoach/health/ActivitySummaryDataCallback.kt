package com.landato.wellnesscoach.health

import com.landato.wellnesscoach.health.model.ActivitySummaryData

/**
 * 运动汇总数据查询回调
 */
interface ActivitySummaryDataCallback : DataQueryCallback<ActivitySummaryData>
