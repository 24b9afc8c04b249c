package com.global.oem.biz_advertisement_poplayer.model.fatigue

/**
 * Show, click and close counts: the user's own, or, as a rule, the counts at which a pop is
 * fatigued (0 for no limit).
 */
data class FatigueModel(
    var showCount: Int = 0,
    var clickCount: Int = 0,
    var closeCount: Int = 0
)
