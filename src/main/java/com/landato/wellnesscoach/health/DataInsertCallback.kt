/*
 * Reports a write outcome: success without data, or error text.
 */
package com.landato.wellnesscoach.health

/**
 * 数据写入回调
 */
interface DataInsertCallback {
    fun onSuccess()
    fun onError(error: String)
}
