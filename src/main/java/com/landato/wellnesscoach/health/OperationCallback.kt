/*
 * Operation result, where onSuccess uses "操作成功" as its message when none is passed.
 */
package com.landato.wellnesscoach.health

/**
 * 通用操作结果回调接口
 */
interface OperationCallback {
    fun onSuccess(message: String = "操作成功")
    fun onError(error: String)
}
