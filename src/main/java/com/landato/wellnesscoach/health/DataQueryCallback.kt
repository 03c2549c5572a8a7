/*
 * Generic query result: a list of type T, or error text.
 */
package com.landato.wellnesscoach.health

/**
 * 数据查询回调
 */
interface DataQueryCallback<T> {
    fun onSuccess(data: List<T>)
    fun onError(error: String)
}
