package com.global.oem.biz_advertisement_poplayer.model.pop

/**
 * Pops fetched at timestampSec (epoch seconds), valid for expiration seconds.
 */
data class PopsWithExpirationInfo(
    val timestampSec: Long = 0,
    val expiration: Long = 0,
    val pops: List<Pop> = emptyList()
) {
    fun isExpired() = System.currentTimeMillis() / 1000 - timestampSec >= expiration
}
