/*
 * Records show, click and close events per pop in a cache keyed by page ID and then pop ID, kept
 * in FatigueRecordLocalDataSource. recordFatigue applies the operation to an existing record. When
 * the page or pop has no record yet, createFatigueRecord builds one instead. Either way, the whole
 * page map is then written out on an IO coroutine. Reads go straight to the cache.
 * getFatiguedPopIdsByPageId keeps the records whose isFatigued() is true and joins their IDs with
 * commas.
 */
package com.global.oem.biz_advertisement_poplayer.repository

import com.global.oem.biz_advertisement_poplayer.PopLayerWebOperation
import com.global.oem.biz_advertisement_poplayer.dataSource.fatigue.FatigueRecordLocalDataSource
import com.global.oem.biz_advertisement_poplayer.model.fatigue.FatigueModel
import com.global.oem.biz_advertisement_poplayer.model.fatigue.FatigueRecord
import com.global.oem.biz_advertisement_poplayer.model.pop.Pop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

internal class FatigueRepo {

    private val dataSource = FatigueRecordLocalDataSource()
    /**
     * Writes launched in this scope are not awaited, so callers return before the page map is
     * stored.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * 创建新的 FatigueRecord 并添加到批量更新任务中.
     */
    private fun createFatigueRecord(pop: Pop, operation: PopLayerWebOperation) {
        val newRecord = FatigueRecord(
            id = pop.popId,
            endTime = pop.popModel.endTime,
            fatigueRule = pop.popModel.fatigueLimit,
            userFatigueData = FatigueModel()
        )
        // The operation is applied before the record enters the cache, so the first event is
        // already counted when it is stored.
        executeOperation(newRecord, operation)

        // 使用 putIfAbsent 避免覆盖已存在的记录
        val fatigueRecordMap = dataSource.cache.putIfAbsent(pop.pageId, ConcurrentHashMap<String, FatigueRecord>())
            ?: dataSource.cache[pop.pageId]?: return

        // 更新缓存和批量更新任务
        fatigueRecordMap[pop.popId] = newRecord
        // The whole page map is passed, not only the new record.
        scope.launch {
            dataSource.updateRecordByPageId(pop.pageId, fatigueRecordMap)
        }
    }

    /**
     * 执行指定的操作（Show、Click、Close）.
     */
    private fun executeOperation(record: FatigueRecord, operation: PopLayerWebOperation) {
        // Used both for freshly created records and for records already in the cache.
        when (operation) {
            PopLayerWebOperation.Show -> record.recordShow()
            PopLayerWebOperation.Click -> record.recordClick()
            PopLayerWebOperation.Close -> record.recordClose()
        }
    }

    /**
     * 根据 pageId 获取已疲劳的 pop ID.
     */
    internal fun getFatiguedPopIdsByPageId(pageId: String): String? {
        // A page with no cache entry yields null, while a page whose records are all unfatigued
        // yields an empty string.
        val pageRecords = getFatiguedPopsByPageId(pageId) ?: return null

        // 过滤并拼接 pop ID
        val fatiguedRecords = pageRecords.filterValues { record: FatigueRecord ->
            record.isFatigued()
        }

        // 拼接 pop ID 为字符串
        return concatenatePopIds(fatiguedRecords)
    }

    /**
     * 拼接 pop ID 为字符串.
     */
    private fun concatenatePopIds(fatiguedPops: Map<String, FatigueRecord>): String {
        // For example, fatigued records with IDs a and b give "a,b", in the map's iteration order.
        return fatiguedPops.values.joinToString(",") { it.id }
    }

    /**
     * 根据 pageId 获取所有 pop 的疲劳状态.
     */
    internal fun getFatiguedPopsByPageId(pageId: String): Map<String, FatigueRecord>? {
        // No copy is made here, so callers get the cached map itself.
        return dataSource.cache[pageId]
    }

    /**
     * 记录某个 pop 的状态（显示、点击、关闭）并使用批量更新操作.
     */
    internal fun recordFatigue(pop: Pop?, operation: PopLayerWebOperation) {
        // A null pop is ignored and nothing is recorded.
        if (pop == null) return

        // A missing page or pop goes to createFatigueRecord, which also applies the operation, so
        // the early return keeps it from being counted twice.
        val fatigueRecordMap = dataSource.cache[pop.pageId] ?: run {
            // 初始化疲劳记录
            createFatigueRecord(pop, operation)
            return
        }
        val record = fatigueRecordMap[pop.popId] ?: run {
            // 初始化疲劳记录
            createFatigueRecord(pop, operation)
            return
        }

        executeOperation(record, operation)
        // Stores the page map after the in-memory record has changed.
        scope.launch {
            dataSource.updateRecordByPageId(pop.pageId, fatigueRecordMap)
        }
    }

}
