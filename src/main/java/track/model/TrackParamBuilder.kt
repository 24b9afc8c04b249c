/*
 * Turns a BaseParam into the model the network layer sends. A TrackParam becomes a
 * TrackInfoDetailModel filled with app, device and OS data, a DawnParam becomes a
 * DawnInfoDetailModel, and any other type, ErrorParam included, throws. The AgentConfig is looked
 * up by the param's code, and the device UDID read through it is kept in shared state for the
 * track model built in the same call.
 */
package track.model

import android.os.Build
import track.cache.ParamCache
import com.zenvivo.hxcbas.net.model.req.DawnInfoDetailModel
import com.zenvivo.hxcbas.net.model.req.TrackInfoDetailModel
import track.core.TrackManager
import track.util.AppInfoUtils
import track.provider.AppInfoProvider
import track.config.AgentConfig

object TrackParamBuilder {
    private val osVersion: String = Build.VERSION.RELEASE
    /**
     * Overwritten by each buildParams call before toTrackModel reads it.
     */
    private var deviceUdid: String = ""

    /**
     * An empty value stays empty. For an immediate param a value gets the cached source as a
     * prefix, so source S and value abc give S_abc; otherwise the value is returned unchanged.
     */
    private fun prefixWithSource(value: String,paramCache: ParamCache,isImmediate:Boolean): String {
        return if (value != "") {
            if (isImmediate) paramCache.getSource() + "_" + value else value
        } else ""
    }

    private fun toDawnModel(param:DawnParam) :DawnInfoDetailModel{
        return DawnInfoDetailModel(
            dawnId = param.dawnId,
            dawnValue = param.dawnValue
        )
    }

    private fun toTrackModel(param:TrackParam, paramCache: ParamCache, agentConfig: AgentConfig): TrackInfoDetailModel {
        return TrackInfoDetailModel(
            appId = paramCache.getAppId(),
            timestamp = param.getTimestamp(),
            oId = prefixWithSource(param.oid, paramCache,param.isImmediate),
            type = param.action.getType(),
            appVersion = AppInfoUtils.getAppVersionName(agentConfig.application),
            deviceUdid = deviceUdid,
            os = "android", // 默认android
            osVersion = osVersion,
            sdkVersion = "1.0.7",
            params = param.logMap,
            traceId = prefixWithSource(param.traceId,paramCache,param.isImmediate),
            sessionId = prefixWithSource(param.sessionId, paramCache,param.isImmediate),
        )
    }

    fun buildParams(paramModel: BaseParam,paramCache:ParamCache):Any{
        val agentConfig = TrackManager.getAgentConfig(paramModel.code)
        deviceUdid = AppInfoProvider.getInstance().getDeviceUDID(agentConfig.application)

        return when (paramModel){
            is TrackParam -> toTrackModel(paramModel, paramCache,agentConfig)
            is DawnParam -> toDawnModel(paramModel)
            else -> throw IllegalArgumentException("Invalid paramModel type")
        }
    }
}
