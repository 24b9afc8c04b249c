package com.global.oem.biz_advertisement_poplayer.model.pop

import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel

/**
 * A pop bound to the page it was requested for.
 */
data class Pop(
    val pageApiModel: PageApiModel?,
    val popModel: PopApiModel
) {
    val popId: String get() = popModel.id
    val pageId: String get() = pageApiModel?.id ?: popModel.pageId.orEmpty()
    val popUrl: String get() = popModel.url
}
