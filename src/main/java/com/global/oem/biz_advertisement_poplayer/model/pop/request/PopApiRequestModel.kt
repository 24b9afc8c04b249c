/*
 * Bundles one matched page configuration with the config-wide openAll flag for requesting that
 * page's pops.
 */
package com.global.oem.biz_advertisement_poplayer.model.pop.request

import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel

internal data class PopApiRequestModel(
    val openAll: String?,
    val pageId: String,
    val realTimeRequest: String,
    val expiration: Long,
    val pageApiModel: PageApiModel,
) {
}
