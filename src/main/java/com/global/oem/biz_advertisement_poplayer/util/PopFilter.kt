package com.global.oem.biz_advertisement_poplayer.util

import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.model.pop.Pop

object PopFilter {
    /**
     * The pop of highest priority that is neither past its end time nor fatigued, since a cached
     * list may still hold pops fatigued after it was fetched.
     */
    fun findOptimalOrNull(pops: List<Pop>): Pop? {
        val now = System.currentTimeMillis()
        return pops.filter { pop ->
            (pop.popModel.endTime <= 0 || pop.popModel.endTime > now) &&
                PopLayerManager.fatigueRepo.getFatiguedPopsByPageId(pop.pageId)?.get(pop.popId)?.isFatigued() != true
        }.maxByOrNull { it.popModel.priority }
    }
}
