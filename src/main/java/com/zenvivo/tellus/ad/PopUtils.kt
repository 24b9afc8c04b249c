/*
 * Logs a native page change and reports it to the pop-layer manager.
 */
package com.zenvivo.tellus.ad

import utils.LogUtil
import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.model.page.Page
import com.global.oem.biz_advertisement_poplayer.model.page.PageType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object PopUtils {
    /**
     * @desc  某一页的进出
     */
    fun onPageJump(pageId: String) {
        LogUtil.log("onPageJump", pageId)
        // Each call makes a new MainScope, so the launch runs on the main thread and nothing here
        // cancels it.
        MainScope().launch {
            PopLayerManager.onPageJump(Page(pageId, PageType.Native))
        }
    }

}
