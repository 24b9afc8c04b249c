/*
 * Fetches pop configurations for a page from a remote endpoint and turns them into a timestamped
 * PopsWithExpirationInfo. requestPops builds a GET call whose parameters hold app, user,
 * screen-size and fatigue data from PopLayerManager. It runs the call on the IO dispatcher, parses
 * the JSON body and keeps only pops for the requested page or for all pages. A bad status or a
 * parse failure is logged and sent to PopLayerManager.uploadErrorMsg, and requestPops then returns
 * null rather than throwing.
 */
package com.global.oem.biz_advertisement_poplayer.dataSource.pop

import com.global.oem.biz_advertisement_poplayer.PopLayerManager
import com.global.oem.biz_advertisement_poplayer.model.page.PageApiModel
import com.global.oem.biz_advertisement_poplayer.model.pop.Pop
import com.global.oem.biz_advertisement_poplayer.model.pop.PopApiModel
import com.global.oem.biz_advertisement_poplayer.model.pop.PopsWithExpirationInfo
import com.global.oem.biz_advertisement_poplayer.model.pop.request.PopApiRequestModel
import com.global.oem.biz_advertisement_poplayer.util.DeviceUtil
import com.global.oem.biz_advertisement_poplayer.util.GsonUtil
import com.global.oem.biz_advertisement_poplayer.util.Logger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import http.HttpClient
import org.json.JSONObject
import call.HttpCall

class PopConfigRemoteDataSource {

    companion object {
        private const val TAG = "PopLayerPopConfigRemoteDataSource"

        //configuration item for request params
        const val VERSION_ID = "versionid"
        const val APP_ID = "appid"
        const val PLATFORM = "platform"
        const val USERID = "userid"
        const val WIDTH = "width"
        const val HEIGHT = "height"
        const val ADTYPE = "adtype"
        const val REQUEST_REAL_STRATEGY = "request_real_strategy"
        const val EXTEND = "extend"
        const val FATIGUE_DEGREE = "fatiguedegree"

        //adType
        const val adType = "sjpopfuceng"

        //configuration item for parse response
        private const val KEY_PARSE_DATA = "data"
        private const val KEY_PARSE_STATUS_CODE = "status_code"

        private const val STATUS_CODE_SUCCESS = 0

        private const val OPEN_ALL_STR: String = "1"
        private const val PAGE_ID_STR: String = "page_id"
        private const val PAGE_ID_OPEN_ALL_VALUE: String = "all"
    }

    /**
     * Reads every setting from PopLayerManager at call time, so changes to the host configuration
     * apply to the next request. Each call gets a fresh random UUID tag.
     */
    private fun buildRequestClient(
        requestModel: PopApiRequestModel
    ): HttpCall {

        val urlBuilder =
            HttpClient
                .get()
                .tag(UUID.randomUUID().toString())
                .url(
                    PopLayerManager.getPopConfigUrl.invoke()
                )
        urlBuilder.addParam(VERSION_ID, PopLayerManager.versionId)
        urlBuilder.addParam(APP_ID, PopLayerManager.appId)
        urlBuilder.addParam(PLATFORM, PopLayerManager.platform)
        urlBuilder.addParam(USERID, PopLayerManager.getUserId.invoke())
        urlBuilder.addParam(
            WIDTH,
            DeviceUtil.getScreenWidth(PopLayerManager.application).toString()
        )
        urlBuilder.addParam(
            HEIGHT,
            DeviceUtil.getScreenHeight(PopLayerManager.application).toString()
        )
        urlBuilder.addParam(ADTYPE, adType)
        urlBuilder.addParam(
            REQUEST_REAL_STRATEGY,
            requestModel.realTimeRequest
        )

        // When openAll equals "1", the extend parameter asks for all pages, as in
        // {"page_id":"all"}. Otherwise it carries the request's pageId, e.g. {"page_id":"home"}.
        val extendObject = if (requestModel.openAll == OPEN_ALL_STR) {
            mapOf(PAGE_ID_STR to PAGE_ID_OPEN_ALL_VALUE)
        } else {
            mapOf(PAGE_ID_STR to requestModel.pageId)
        }
        urlBuilder.addParam(
            EXTEND,
            Gson().toJson(extendObject)
        )

        // The fatigue parameter is sent only when the fatigue repository returns a non-null value
        // for this page.
        val fatiguedIds =
            PopLayerManager.fatigueRepo.getFatiguedPopIdsByPageId(requestModel.pageId)
        if (fatiguedIds != null) {
            urlBuilder.addParam(FATIGUE_DEGREE, fatiguedIds)
        }
        // Extra headers are added only if the host set getHttpRequestHeaders, and that function is
        // invoked again for each request.
        PopLayerManager.getHttpRequestHeaders?.let {
            urlBuilder.headers(it.invoke())
        }

        return urlBuilder.build()
    }

    /**
     * Expects a body shaped like {"status_code":0,"data":{"sjpopfuceng":"[...]"}}. A null body, a
     * non-zero status or malformed JSON throws inside runCatching and becomes a failed Result.
     */
    private fun parseResponse(
        responseStr: String?
    ): Result<List<PopApiModel>> {
        return runCatching {
            responseStr ?: throw IllegalStateException()
            val responseObject = JSONObject(responseStr)
            val statusCode = responseObject.getInt(KEY_PARSE_STATUS_CODE)
            if (statusCode != STATUS_CODE_SUCCESS) throw IllegalStateException()
            val popApiStr = responseObject
                .getJSONObject(KEY_PARSE_DATA)
                .optString(adType)
            val popList: List<JsonElement>? = GsonUtil
                .fromJson<List<JsonElement>>(
                    popApiStr,
                    object : TypeToken<List<JsonElement>?>() {}.type
                )
            val popApiList = ArrayList<PopApiModel>()
            // A null or empty array leaves popApiList empty, and this still counts as success.
            if (!popList.isNullOrEmpty()) {
                for (popJson in popList) {
                    val model: PopApiModel = Gson().fromJson(
                        popJson,
                        PopApiModel::class.java
                    )
                    popApiList.add(model)
                }
            }
            popApiList
        }.onFailure {
            // The failure is reported only when a body was received; a null body fails without
            // logging.
            responseStr?.let {
                uploadErrorMsgOnParseFailed(it)
            }
        }
    }

    private fun toPops(
        popApiModelList: List<PopApiModel>,
        pageApiModel: PageApiModel
    ): List<Pop> {
        // Keeps a model when its pageId matches the page id or equals "all". For page id "p1",
        // models with pageId "p1", "all" and "p2" keep the first two, and each kept model is
        // paired with the same pageApiModel.
        val pops = popApiModelList.filter {
            pageApiModel.id == it.pageId || PAGE_ID_OPEN_ALL_VALUE == it.pageId
        }
        return pops.map {
            Pop(pageApiModel, it)
        }
    }

    private fun uploadErrorMsgOnParseFailed(
        responseStr: String
    ) {
        Logger.e(
            TAG,
            "failed to parse pop data from server: $responseStr"
        )
        // Reporting is skipped when the host has not set uploadErrorMsg.
        PopLayerManager.uploadErrorMsg?.invoke(
            "failed to parse pop data from server: $responseStr"
        )
    }

    internal suspend fun requestPops(
        requestModel: PopApiRequestModel
    ): PopsWithExpirationInfo? {
        // The call is built on the caller's thread; only execution and parsing move to the IO
        // dispatcher.
        val client = buildRequestClient(requestModel)
        return withContext(Dispatchers.IO) {
            parseResponse(
                client.execute()
            ).getOrNull()?.let {
                // The timestamp is in seconds, so 12,345,678 ms becomes 12,345. The expiration is
                // copied unchanged from the request.
                PopsWithExpirationInfo(
                    System.currentTimeMillis() / 1000,
                    requestModel.expiration,
                    toPops(it, requestModel.pageApiModel)
                )
            }
        }
    }
}
