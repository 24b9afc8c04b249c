/*
 * Keeps pop-layer fatigue records for the current user, grouped by page id and then rule id, both
 * in memory and in a JSON file. The in-memory map is loaded from the file once, either by the IO
 * job started at construction or by the first cache read, whichever takes the lock first. Updates
 * prune expired records only when a page has reached the size limit, and then rewrite the whole
 * map to the file in the background.
 */
package com.global.oem.biz_advertisement_poplayer.dataSource.fatigue

import com.global.oem.biz_advertisement_poplayer.dataSource.PopLayerLocalDataSource
import com.global.oem.biz_advertisement_poplayer.model.fatigue.FatigueRecord
import com.global.oem.biz_advertisement_poplayer.util.FileUtil
import com.global.oem.biz_advertisement_poplayer.util.GsonUtil
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FatigueRecordLocalDataSource : PopLayerLocalDataSource() {

    companion object {
        private const val TAG = "PopLayerFatigueRecordLocalDataSource"

        private const val FILE_NAME_SUFFIX = "_page_pop_fatigue.json"

        //每个页面能够存储疲劳度规则的最多个数
        private const val MAX_RECORD_NUM_PER_PAGE = 100
    }

    /**
     * Background IO scope for the early file load and for file writes.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    //@PageId  @RuleId
    @Volatile
    private var _cache: ConcurrentHashMap<String, ConcurrentHashMap<String, FatigueRecord>>? = null

    //过滤不超过时限的记录
    private fun getValidRecords(map: ConcurrentHashMap<String, FatigueRecord>) =
        ConcurrentHashMap<String, FatigueRecord>().apply {
            // Keeps only the records whose isEndTimeOver() is false and copies them into a new
            // map, so the input map is left unchanged.
            map.forEach { (ruleId, record) ->
                if (!record.isEndTimeOver()) {
                    this[ruleId] = record
                }
            }
        }

    private fun readDataFromLocalFile(): ConcurrentHashMap<String, ConcurrentHashMap<String, FatigueRecord>> {
        val jsonString =
            FileUtil.readStringCache(getFileWithUserIdAsPrefix(FILE_NAME_SUFFIX))
        if (jsonString == null) {
            ConcurrentHashMap<String, ConcurrentHashMap<String, FatigueRecord>>()
        }

        val type = object : TypeToken<Map<String, Map<String, FatigueRecord>>>() {}.type
        // Gson returns plain maps, so each inner map and the outer map are copied into
        // ConcurrentHashMaps; a parse that yields null or a non-map gives an empty cache.
        return (GsonUtil.fromJson(jsonString, type) as? Map<String, Map<String, FatigueRecord>>)
            ?.mapValues { ConcurrentHashMap(it.value) }?.let { ConcurrentHashMap(it) }
            ?: ConcurrentHashMap()

    }

    val cache: ConcurrentHashMap<String, ConcurrentHashMap<String, FatigueRecord>> get() {
        if (_cache == null) {
            // Double-checked locking on this instance uses the same lock the init job takes, so
            // the file is read once.
            synchronized(this) {
                if (_cache == null) {
                    _cache = readDataFromLocalFile()
                }
            }
        }
        return _cache!!
    }

    internal suspend fun updateRecordByPageId(
        pageId: String,
        map: ConcurrentHashMap<String, FatigueRecord>
    ) {
        //超过最大规则数才会去更新，以此降级大多数情况下规则里不存在自动消失属性的问题
        if (map.size >= MAX_RECORD_NUM_PER_PAGE) {
            // For example, 120 records with 30 expired leave 90 records stored for this page.
            val validRecords = getValidRecords(map)
            withContext(Dispatchers.Main) {
                cache[pageId] = validRecords
            }
        }

        scope.launch {
            // Writes the whole cache, with every page, without making the caller wait.
            writeDataIntoLocalFile(cache)
        }
    }

    /**
     * Starts loading the file on IO early, so later cache reads often find it already
     * filled.
     */
    init {
        scope.launch {
            synchronized(this@FatigueRecordLocalDataSource) {
                if (_cache == null) _cache = readDataFromLocalFile()
            }
        }
    }

    private suspend fun writeDataIntoLocalFile(record: ConcurrentHashMap<String, ConcurrentHashMap<String, FatigueRecord>>) {
        withContext(Dispatchers.IO) {
            val type = object : TypeToken<ConcurrentHashMap<String, ConcurrentHashMap<String, FatigueRecord>>>() {}.type
            FileUtil.writeStringCache(
                getFileWithUserIdAsPrefix(FILE_NAME_SUFFIX),
                GsonUtil.toJson(record, type)
            )
        }
    }
}
