/*
 * Kinds of page pops are requested for; only Native exists.
 */
package com.global.oem.biz_advertisement_poplayer.model.page

enum class PageType {
    Native
}
