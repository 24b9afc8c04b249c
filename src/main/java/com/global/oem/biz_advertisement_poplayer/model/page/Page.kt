/*
 * A visited page: its id, compared against config ids, and its kind.
 */
package com.global.oem.biz_advertisement_poplayer.model.page

data class Page(
    val pageId: String,
    val type: PageType
)
