/*
 * Keeps the latest page configuration in memory and mirrors it to a JSON file under the app's
 * files directory. Construction starts a background load from that file. updateLocalData replaces
 * the in-memory copy at once and saves it to the file in the background. Both paths lock on the
 * instance.
 */
package com.global.oem.biz_advertisement_poplayer.dataSource.page

import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.dataSource.PopLayerLocalDataSource
import com.global.oem.biz_advertisement_poplayer.model.page.PageConfigApiModel
import com.global.oem.biz_advertisement_poplayer.util.FileUtil
import com.global.oem.biz_advertisement_poplayer.util.GsonUtil
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 缓存
 */
class PageConfigLocalDataSource : PopLayerLocalDataSource() {

    companion object {
        private const val FILE_NAME_SUFFIX = "page_config.json"
    }

    @Volatile
    var cache: PageConfigApiModel? = null

    private val scope = CoroutineScope(Dispatchers.IO)

    init {
        scope.launch {
            // The null check under the lock means a model already set by updateLocalData wins over
            // older file contents, even if this load finishes later.
            synchronized(this@PageConfigLocalDataSource) {
                if (cache == null) cache = readDataFromLocalFile()
            }
        }
    }

    private fun readDataFromLocalFile(): PageConfigApiModel? {
        val jsonData = FileUtil.readStringCache(
            File(
                PopLayerManager.application.filesDir,
                "$popFilePath$FILE_NAME_SUFFIX"
            )
        )
        // The safe cast turns any result that is not a PageConfigApiModel into null, which leaves
        // the cache empty.
        return GsonUtil.fromJson(
            jsonData,
            object : TypeToken<PageConfigApiModel>() {}.type
        ) as? PageConfigApiModel
    }

    suspend fun updateLocalData(model: PageConfigApiModel) {
        synchronized(this) { cache = model }
        // Readers see the new model before the write starts, and this call returns without waiting
        // for the write to finish.
        scope.launch {
            writeDataIntoLocalFile(model)
        }
    }

    /**
     * Uses the same file name as readDataFromLocalFile, so a later instance loads what was written
     * here.
     */
    private suspend fun writeDataIntoLocalFile(model: PageConfigApiModel) {
        withContext(Dispatchers.IO) {
            FileUtil.writeStringCache(
                File(
                    PopLayerManager.application.filesDir,
                    "$popFilePath$FILE_NAME_SUFFIX"
                ),
                GsonUtil.toJson(
                    model,
                    object : TypeToken<PageConfigApiModel>() {}.type
                )
            )

        }
    }
}
