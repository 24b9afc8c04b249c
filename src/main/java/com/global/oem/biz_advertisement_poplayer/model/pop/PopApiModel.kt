package com.global.oem.biz_advertisement_poplayer.model.pop

import com.global.oem.biz_advertisement_poplayer.model.fatigue.FatigueModel

/**
 * One pop of the pop request. pageId is a page id or "all"; a higher priority wins; endTime is in
 * epoch milliseconds, 0 for none; fatigueLimit holds the counts at which the pop is fatigued.
 */
data class PopApiModel(
    val id: String = "",
    val pageId: String? = null,
    val url: String = "",
    val priority: Int = 0,
    val endTime: Long = 0,
    val fatigueLimit: FatigueModel = FatigueModel()
)
