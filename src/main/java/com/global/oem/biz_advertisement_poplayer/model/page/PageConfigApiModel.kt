package com.global.oem.biz_advertisement_poplayer.model.page

/**
 * openAll "1" asks for the pops of all pages at once, "0" for those of the visited page.
 */
data class PageConfigApiModel(
    val openAll: String? = null,
    val pageList: List<PageApiModel>? = null
) {
    fun isOpenAllValid() = openAll == "0" || openAll == "1"
}
