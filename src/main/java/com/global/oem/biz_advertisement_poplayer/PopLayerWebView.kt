package com.global.oem.biz_advertisement_poplayer

import com.global.oem.biz_advertisement_poplayer.model.pop.Pop

/**
 * State the pop layer keeps on its WebView: whether a pop is on screen and which pop is loaded.
 */
interface PopLayerWebView {
    var showing: Boolean
    var currentPop: Pop?
}
