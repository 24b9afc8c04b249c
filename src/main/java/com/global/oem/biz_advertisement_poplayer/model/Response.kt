package com.global.oem.biz_advertisement_poplayer.model

/**
 * Reply envelope of the page-config request; code 0 means success.
 */
data class Response<T>(
    val code: Int = -1,
    val data: T? = null
)
