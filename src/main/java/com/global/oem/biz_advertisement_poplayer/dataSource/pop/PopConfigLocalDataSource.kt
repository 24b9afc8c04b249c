/*
 * Keeps an in-memory map of pop lists with expiration info, keyed by string and backed by a JSON
 * file whose name carries a user-id prefix. The map is loaded at most once, either by an IO
 * coroutine started at construction or on the first read of cache, whichever takes the lock first.
 * Both paths check _cache under the same monitor, so only one of them parses the file. Callers
 * read and change cache directly, prune expired entries with cleanInvalidCache, and persist a map
 * by passing it to writeIntoLocalFile.
 */
package com.global.oem.biz_advertisement_poplayer.dataSource.pop

import com.global.oem.biz_advertisement_poplayer.dataSource.PopLayerLocalDataSource
import com.global.oem.biz_advertisement_poplayer.model.pop.PopsWithExpirationInfo
import com.global.oem.biz_advertisement_poplayer.util.FileUtil
import com.global.oem.biz_advertisement_poplayer.util.GsonUtil
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PopConfigLocalDataSource : PopLayerLocalDataSource() {

    companion object {
        private const val TAG = "PopLayerPopConfigLocalDataSource"
        private const val FILE_NAME_SUFFIX = "_pop_config.json"
    }

    private val scope = CoroutineScope(Dispatchers.IO)
    @Volatile private var _cache: ConcurrentHashMap<String, PopsWithExpirationInfo>? = null

    init {
        //init cache
        scope.launch {
            // Locks the same object as the cache getter, so whichever runs first loads the file
            // and the other reuses that map.
            synchronized(this@PopConfigLocalDataSource) {
                if (_cache == null) _cache = readFromLocalFile()
            }
        }
    }

    private fun readFromLocalFile(): ConcurrentHashMap<String, PopsWithExpirationInfo> {
        val fileContent = FileUtil.readStringCache(getFileWithUserIdAsPrefix(FILE_NAME_SUFFIX))
        val type = object : TypeToken<Map<String, PopsWithExpirationInfo>>() {}.type
        // If the parse gives null or a map that is not a MutableMap, an empty map is returned
        // instead.
        val map = GsonUtil.fromJson<Map<String, PopsWithExpirationInfo>>(fileContent, type) as? MutableMap<String, PopsWithExpirationInfo>
        return if (map != null) ConcurrentHashMap(map) else ConcurrentHashMap()
    }

    /**
     * Removing through the iterator is allowed on a ConcurrentHashMap while other threads use it;
     * the removals stay in memory until a map is passed to writeIntoLocalFile.
     */
    internal fun cleanInvalidCache() {
        val iterator = cache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.isExpired())
                iterator.remove()
        }
    }

    val cache: ConcurrentHashMap<String, PopsWithExpirationInfo>
        get() {
            if (_cache == null) {
                synchronized(this) {
                    if (_cache == null) {
                        _cache = readFromLocalFile()
                    }
                }
            }
            return _cache!!
        }

    /**
     * Serializes on the IO dispatcher into the same per-user file that readFromLocalFile reads; it
     * does not replace the in-memory cache.
     */
    suspend fun writeIntoLocalFile(data: ConcurrentHashMap<String, PopsWithExpirationInfo>) {
        withContext(Dispatchers.IO) {
            val type = object : TypeToken<Map<String, PopsWithExpirationInfo>>() {}.type
            val fileContent = GsonUtil.toJson(data, type)
            FileUtil.writeStringCache(getFileWithUserIdAsPrefix(FILE_NAME_SUFFIX), fileContent)
        }
    }
}
