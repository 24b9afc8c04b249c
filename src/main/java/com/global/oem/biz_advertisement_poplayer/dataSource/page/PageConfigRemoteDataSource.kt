/*
 * Fetches the page configuration with a GET request that carries platform and app id parameters,
 * plus any headers the manager supplies. requestPageConfig runs the call on the IO dispatcher and
 * passes the body to parseResponse. parseResponse returns null and reports the raw body if
 * parsing, the code check, the data check or the open-all check fails. Otherwise it keeps only the
 * pages that pass their own entity check.
 */
package com.global.oem.biz_advertisement_poplayer.dataSource.page

import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.model.Response
import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel
import com.global.oem.biz_advertisement_poplayer.model.page.PageConfigApiModel
import com.global.oem.biz_advertisement_poplayer.util.GsonUtil
import com.global.oem.biz_advertisement_poplayer.util.Logger
import com.google.gson.reflect.TypeToken
import call.HttpCall
import http.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 接口请求
 */
class PageConfigRemoteDataSource {

    companion object {
        private const val TAG = "PopLayerPageConfigApi"
        private const val SUCCESS_CODE = 0
        const val ANDROID = "android"
        const val APP_ID = "app_id"
        const val PLATFORM = "platform"
    }

    private fun getRequestClient(): HttpCall {
        val builder = HttpClient.getInstance()
            .get(getUrl())
            .addParam(PLATFORM, PopLayerManager.platform)
            .addParam(APP_ID, PopLayerManager.appId)
        // Headers are added only when the manager provides a header factory, and that factory is
        // invoked on every request build.
        PopLayerManager.getHttpRequestHeaders?.let {
            builder.headers(it.invoke())
        }
        return builder.build()
    }

    private fun parseResponse(jsonData: String): PageConfigApiModel? {
        val response = GsonUtil.fromJson<Response<PageConfigApiModel>>(
            jsonData,
            object : TypeToken<Response<PageConfigApiModel>>() {}.type
        ) ?: run {
            uploadErrorMsgOnParseFailed(jsonData)
            return null
        }
        // A response that parses but carries any code other than 0 is reported and rejected, the
        // same as a parse failure.
        if (response.code != SUCCESS_CODE) {
            uploadErrorMsgOnParseFailed(jsonData)
            return null
        }
        val remotePageConfig = response.data ?: run {
            uploadErrorMsgOnParseFailed(jsonData)
            return null
        }
        // The whole config is dropped when its open-all check fails, before any page is examined.
        if (!remotePageConfig.isOpenAllValid()) {
            uploadErrorMsgOnParseFailed(jsonData)
            return null
        }
        // Pages are filtered one by one instead of rejecting the config. With three pages where
        // one fails isEntityValid, the copy holds the other two, and a null pageList becomes an
        // empty list.
        val pageList = mutableListOf<PageApiModel>()
        remotePageConfig.pageList?.forEach {
            if (it.isEntityValid()) {
                pageList.add(it)
            }
        }
        return remotePageConfig.copy(pageList = pageList)
    }

    private fun uploadErrorMsgOnParseFailed(jsonData: String) {
        Logger.e(
            tag = TAG,
            msg = "failed to parse page data from server: $jsonData"
        )
        PopLayerManager.uploadErrorMsg?.invoke("failed to parse page data from server: $jsonData")
    }

    /**
     * When execute returns null, parsing is skipped and null is returned, the same result as a
     * rejected response.
     */
    suspend fun requestPageConfig(): PageConfigApiModel? = withContext(Dispatchers.IO) {
        getRequestClient()
            .execute()
            ?.run {
                parseResponse(this)
            }
    }

    private fun getUrl() = PopLayerManager.getPageConfigUrl.invoke()
}
