/*
 * Serves page configuration from a local cache and refreshes that cache from the network. Both
 * lookups scan the cached page list in order and take the first entry whose isPageMatched accepts
 * the page. The single-page lookup also wraps the match, together with the config's openAll flag,
 * into a PopApiRequestModel. Until the cache holds a config, every lookup finds nothing.
 */
package com.global.oem.biz_advertisement_poplayer.repository

import com.global.oem.biz_advertisement_poplayer.dataSource.page.PageConfigLocalDataSource
import com.global.oem.biz_advertisement_poplayer.dataSource.page.PageConfigRemoteDataSource
import com.global.oem.biz_advertisement_poplayer.model.page.Page
import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel
import com.global.oem.biz_advertisement_poplayer.model.pop.request.PopApiRequestModel
import com.global.oem.biz_advertisement_poplayer.util.Logger

class PageConfigRepo {
    companion object {
        private const val TAG = "PopLayerPageConfigRepo"
    }

    private val localDataSource = PageConfigLocalDataSource()
    private val remoteDataSource = PageConfigRemoteDataSource()

    internal fun getSupportedPageConfigFromLocal(page: Page): PopApiRequestModel? {

        // The result is null when no config is cached, when its page list is null, or when no page
        // matches.
        val result =  localDataSource.cache?.let { config ->
            config.pageList?.firstOrNull { it.isPageMatched(page) }?.let { pageApiModel ->
                toPopRequestModel(pageApiModel, config.openAll)
            }
        }
        Logger.d(TAG, "getSupportedPageConfigFromLocal result: $result")
        return result
    }

    /**
     * 为每个 page 查找匹配的页面配置, 无本地配置时均为 null.
     */
    internal fun getSupportedPageConfigsFromLocal(pages: List<Page>): Map<Page, PageApiModel?> {
        val pageList = localDataSource.cache?.pageList
            ?: return pages.associateWith<Page, PageApiModel?> { null }
        return pages.associateWith { page -> pageList.firstOrNull { it.isPageMatched(page) } }
    }

    internal suspend fun updatePageConfigFromNetwork(){
        val pageConfigModel = remoteDataSource.requestPageConfig()
        // A null result leaves the cached config as it was.
        if (pageConfigModel != null) {
            Logger.d(TAG, "requestPageConfig success: $pageConfigModel")
            localDataSource.updateLocalData(pageConfigModel)
        }
    }

    private fun toPopRequestModel(pageApiModel: PageApiModel, openAll: String?): PopApiRequestModel {
        return PopApiRequestModel(openAll, pageApiModel.id, pageApiModel.realTimeRequest, pageApiModel.expiration, pageApiModel)
    }
}
