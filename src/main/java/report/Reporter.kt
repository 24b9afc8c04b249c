package report

import com.google.gson.Gson
import reportconfig.ReportConfig
import track.cache.ParamCache
import track.config.AgentConfig
import track.core.TrackManager
import track.model.BaseParam
import track.model.TrackParamBuilder
import tracker.Tracker

/**
 * Turns tracked params into records (TrackParamBuilder) and queues them with the Tracker.
 */
object Reporter {
    private var code: Int? = null
    private var paramCache: ParamCache? = null
    private val gson = Gson()

    @JvmStatic
    fun init(config: ReportConfig) {
        val application = config.application ?: return
        code = TrackManager.init(AgentConfig(application))
        paramCache = ParamCache(config.appId, config.source)
    }

    /** The agent code the params carry; null before init. */
    @JvmStatic
    fun getCode(): Int? = code

    @JvmStatic
    fun report(param: BaseParam) {
        val cache = paramCache ?: return
        val record = TrackParamBuilder.buildParams(param, cache)
        Tracker.enqueue(param.getType(), gson.toJson(record), param.getTimestamp())
    }
}
