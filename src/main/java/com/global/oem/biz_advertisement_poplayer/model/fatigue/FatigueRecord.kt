package com.global.oem.biz_advertisement_poplayer.model.fatigue

/**
 * What the user did with one pop, checked against the pop's fatigue rule and end time (epoch
 * milliseconds, 0 for none).
 */
data class FatigueRecord(
    val id: String = "",
    val endTime: Long = 0,
    val fatigueRule: FatigueModel = FatigueModel(),
    val userFatigueData: FatigueModel = FatigueModel()
) {
    fun recordShow() {
        userFatigueData.showCount++
    }

    fun recordClick() {
        userFatigueData.clickCount++
    }

    fun recordClose() {
        userFatigueData.closeCount++
    }

    fun isFatigued() = reached(userFatigueData.showCount, fatigueRule.showCount) ||
        reached(userFatigueData.clickCount, fatigueRule.clickCount) ||
        reached(userFatigueData.closeCount, fatigueRule.closeCount)

    fun isEndTimeOver() = endTime > 0 && System.currentTimeMillis() > endTime

    private fun reached(count: Int, limit: Int) = limit > 0 && count >= limit
}
