/*
 * Checks how TrackParamBuilder.buildParams turns track params into request models, each built
 * against one ParamCache holding "22" and "gphone". A TrackParam becomes a TrackInfoDetailModel
 * with the cache's app id, the device id and LogSession's session and trace ids. An immediate
 * param gets the "gphone_" prefix on its oId, trace id and session id. A DawnParam becomes an
 * equal DawnInfoDetailModel, and an ErrorParam is rejected with IllegalArgumentException.
 */
package track

import com.zenvivo.hxcbas.net.model.req.DawnInfoDetailModel
import com.zenvivo.hxcbas.net.model.req.TrackInfoDetailModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import track.action.ActionType
import track.cache.ParamCache
import track.config.AgentConfig
import track.core.LogSession
import track.core.TrackManager
import track.model.DawnParam
import track.model.ErrorParam
import track.model.TrackParam
import track.model.TrackParamBuilder
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class TrackParamBuilderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cache = ParamCache("22", "gphone")
    /**
     * The value TrackManager.init returns is the first argument of every param below, and
     * AppUtils.init has run before any test reads AppUtils.getDeviceId.
     */
    private val code = TrackManager.init(AgentConfig(app)).also { AppUtils.init(app) }

    @Test
    fun trackParamBecomesDetailModelWithSessionAndTraceIds() {
        val param = TrackParam(code, "mine_click", ActionType.CLICK, mapOf("page" to "mine"), false)
        val model = TrackParamBuilder.buildParams(param, cache) as TrackInfoDetailModel
        assertEquals("22", model.appId)
        assertEquals("mine_click", model.oId)
        assertEquals(ActionType.CLICK.getType(), model.type)
        assertEquals("2.6.1", model.appVersion)
        assertEquals(AppUtils.getDeviceId(app), model.deviceUdid)
        assertEquals(mapOf("page" to "mine"), model.params)
        assertEquals(LogSession.getSessionId(), model.sessionId)
        assertEquals(LogSession.getTraceId(), model.traceId)
    }

    @Test
    fun immediateParamsGetTheSourcePrefixAndPageViewsStartATrace() {
        val before = LogSession.getTraceId()
        val param = TrackParam(code, "home", ActionType.PAGE_VIEW, emptyMap(), true)
        val model = TrackParamBuilder.buildParams(param, cache) as TrackInfoDetailModel
        // The param keeps the trace id that was current when it was built, while LogSession has
        // moved on to a new trace.
        assertEquals(before, param.traceId)
        assertNotEquals(before, LogSession.getTraceId())
        assertEquals("gphone_home", model.oId)
        // The model's trace id comes from the param, which is the trace from before the build, and
        // not from LogSession's new one.
        assertEquals("gphone_" + param.traceId, model.traceId)
        assertEquals("gphone_" + LogSession.getSessionId(), model.sessionId)
    }

    @Test
    fun dawnParamMapsAndOtherParamsThrow() {
        assertEquals(DawnInfoDetailModel("d1", "v1"), TrackParamBuilder.buildParams(DawnParam(code, "d1", "v1"), cache))
        // If buildParams returns, the AssertionError fails the test; any exception other than
        // IllegalArgumentException fails it as well.
        try {
            TrackParamBuilder.buildParams(ErrorParam("boom", code), cache)
            throw AssertionError("ErrorParam was mapped")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
