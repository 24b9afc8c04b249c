package com.global.oem.biz_advertisement_poplayer

/**
 * What the user did with a pop; each one counts towards its fatigue.
 */
enum class PopLayerWebOperation {
    Show, Click, Close
}
