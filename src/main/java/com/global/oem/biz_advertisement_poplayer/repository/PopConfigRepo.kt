package com.global.oem.biz_advertisement_poplayer.repository

import com.global.oem.biz_advertisement_poplayer.dataSource.pop.PopConfigLocalDataSource
import com.global.oem.biz_advertisement_poplayer.dataSource.pop.PopConfigRemoteDataSource
import com.global.oem.biz_advertisement_poplayer.model.pop.Pop
import com.global.oem.biz_advertisement_poplayer.model.pop.request.PopApiRequestModel

class PopConfigRepo {
    companion object {
        private const val REAL_TIME_REQUEST = "1"
    }

    private val localDataSource = PopConfigLocalDataSource()
    private val remoteDataSource = PopConfigRemoteDataSource()

    /**
     * The page's cached pops until they expire, unless the page asks for real-time requests; else
     * the server's, which are then cached and saved. Null when the request fails.
     */
    internal suspend fun getPopList(requestModel: PopApiRequestModel): List<Pop>? {
        localDataSource.cleanInvalidCache()
        if (requestModel.realTimeRequest != REAL_TIME_REQUEST) {
            localDataSource.cache[requestModel.pageId]?.let { return it.pops }
        }
        val pops = remoteDataSource.requestPops(requestModel) ?: return null
        localDataSource.cache[requestModel.pageId] = pops
        localDataSource.writeIntoLocalFile(localDataSource.cache)
        return pops.pops
    }
}
