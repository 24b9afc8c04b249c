package com.global.oem.biz_advertisement_poplayer.model.page

/**
 * One page of the page config. realTimeRequest "1" asks for pops on every visit; otherwise the
 * pops are cached for expiration seconds.
 */
data class PageApiModel(
    val id: String = "",
    val realTimeRequest: String = "0",
    val expiration: Long = 0
) {
    fun isPageMatched(page: Page) = id == page.pageId

    fun isEntityValid() = id.isNotBlank()
}
