/*
 * Builds per-user files under a popLayer folder in the app's private files directory, for local
 * data sources that extend this class.
 */
package com.global.oem.biz_advertisement_poplayer.dataSource

import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import java.io.File

abstract class PopLayerLocalDataSource {

    companion object {
        internal val popFilePath = "popLayer${File.separator}"
    }

    fun getFileWithUserIdAsPrefix(fileNameSuffix: String) =
        File(
            PopLayerManager.application.filesDir,
            popFilePath + PopLayerManager.getUserId() + fileNameSuffix
        )
}
