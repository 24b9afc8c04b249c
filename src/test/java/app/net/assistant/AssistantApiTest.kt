/*
 * Calls AssistantApi endpoints against the BackendRule server. For the header and signing checks
 * it uses a RequestRecorder whose base URL is set in ApiHost's property. The helpers wrap call
 * from the testing package. data reads the reply's data object, typed adapts an ApiListener to a
 * typed ApiCallback, and failure turns a failed call into the leading code of its exception
 * message. The tests cover headers and the captcha signature, record list and detail edits,
 * several kinds of settings, feedback forms, picture upload and failures.
 */
package app.net.assistant

import account.AccountManager
import adapter.CallbackAdapter
import java.io.File
import language.LanguageStore
import java.security.MessageDigest
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.BackendRule
import testing.RequestRecorder
import testing.call
import testing.waitFor
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class AssistantApiTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val recorder = RequestRecorder()

    /**
     * Path prefix shared by the assistant endpoints below.
     */
    private val pa = "/phoneassistant-service/v1"

    /** The reply's data object. */
    private fun data(request: (ApiListener) -> Unit): JSONObject = call(request)!!.getJSONObject("data")

    /** An ApiCallback<T> that hands the reply on to call{}. */
    private inline fun <reified T> typed(callback: ApiListener) = object : ApiCallback<T>() {
        // Only the JSON reaches call{}, with null as the first argument; the parsed T is dropped.
        override fun onSuccess(json: JSONObject?, data: T?) = callback.onSuccess(null, json)
        override fun onFailure(code: Int, msg: String?) = callback.onFailure(code, msg)
    }

    /** The failure code a call ends with. */
    private fun failure(request: (ApiListener) -> Unit): String =
        runCatching { call(request) }.exceptionOrNull()!!.message!!.substringBefore(' ')

    @Test
    fun callsCarryTheAppHeadersAndTheCaptchaRequestIsSigned() {
        backend.signIn()
        // From here on, requests go to the recorder instead of the backend, so they are looked up
        // with recorder.last.
        System.setProperty(ApiHost.BASE_URL_PROPERTY, recorder.baseUrl)
        call { AssistantApi.sendCaptcha(it) }
        val captcha = recorder.last("/uum-server/v1/captchas")
        assertEquals("GET", captcha.method)
        val deviceId = AppUtils.getDeviceId(RuntimeEnvironment.getApplication())
        val expected = mapOf("type" to "app_sms", "phone" to "7000000000", "code" to "44", "version" to "1.0",
            "deviceId" to deviceId, "isoCountry" to "GB")
        expected.forEach { (name, value) -> assertEquals(name, value, captcha.param(name)) }
        // The sign is the lowercase hex SHA-256 of version, device id, +44, phone and this
        // request's own timestamp, joined by colons.
        val signed = "1.0:$deviceId:+44:7000000000:${captcha.param("timestamp")}"
        val sha256 = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha256, captcha.param("sign"))

        call { AssistantApi.setSmsNoticeEnable(1, it) }
        val post = recorder.last("$pa/notice/edit")
        assertEquals("POST" to """{"smsEnable":1}""", post.method to post.body)
        val headers = mapOf("source" to "APP", "version" to "2.6.1", "platform" to "android", "APP-Type" to "hicall",
            "Timezone" to TimeZone.getDefault().id, "overseaType" to "1", "deviceId" to deviceId,
            "Authorization" to "Bearer ${AccountManager.getToken()}")
        // A GET and a POST both carry the fixed headers, the current language and a device-info
        // line in DeviceInfoHelper's format.
        for (request in listOf(captcha, post)) {
            headers.forEach { (name, value) -> assertEquals(name, value, request.headers.getFirst(name)) }
            assertEquals(LanguageStore.getLanguage(), request.headers.getFirst("Lang"))
            assertTrue(request.headers.getFirst("device-info")!!.startsWith("hc_project/2.6.1 "))
        }
        // The expected Authorization was built before logout, so the push unbind sent while
        // logging out must still carry the old token. The later update check carries none.
        AccountManager.logout(false)
        assertEquals(headers["Authorization"], recorder.last("$pa/push/unbind").headers.getFirst("Authorization"))
        call { AssistantApi.getUpdateInfo(it) }
        assertNull(recorder.last("$pa/version/getUpdateInfo").headers.getFirst("Authorization"))
    }

    @Test
    fun recordCallsListReadMarkAndDeleteTheUsersRecords() {
        backend.signIn()
        // Comparing this first page of 20 with the total assumes the backend holds no more than 20
        // records.
        val list = data { AssistantApi.getRecordList(20, null, it) }.getJSONArray("list")
        val total = data { AssistantApi.getRecordStatistics(it) }.getInt("totalRecordCount")
        assertEquals(list.length(), total)
        val code = list.getJSONObject(0).getString("sessionCode")
        assertEquals(0, call { AssistantApi.getNewCallCount(list.getJSONObject(0).getString("id"), it) }!!.getInt("data"))
        val line = data { AssistantApi.getRecordDetail(code, it) }.getJSONArray("dialogueList").getJSONObject(0).getLong("dialogueNo")

        call { AssistantApi.readRecord(code, it) }
        call { AssistantApi.submitDialogueLike(code, line, 1, it) }
        call { AssistantApi.submitCustomAnswer("Call me later", code, line, it) }
        // These two calls take no callback, so their effect is polled for in the detail until
        // nickname and eventUsed appear.
        AssistantApi.updateContactInfo(code, "Friend", "Ann")
        AssistantApi.recordEvent(code, "Dentist", 1_700_000_000_000)
        waitFor { data { AssistantApi.getRecordDetail(code, it) }.run { has("nickname") && getBoolean("eventUsed") } }
        val detail = data { AssistantApi.getRecordDetail(code, it) }
        assertEquals(listOf(true, "Ann", "Friend"), listOf(detail.getBoolean("isRead"), detail.getString("nickname"), detail.getString("relationship")))
        val reply = detail.getJSONArray("dialogueList").getJSONObject(0)
        assertEquals(1 to "Call me later", reply.getInt("likeFlag") to reply.getString("customAnswer"))

        // Deleting lowers the total by one, and the record's detail then fails with 404.
        call { AssistantApi.deleteRecord(code, it) }
        assertEquals(total - 1, data { AssistantApi.getRecordStatistics(it) }.getInt("totalRecordCount"))
        assertEquals("404", failure { AssistantApi.getRecordDetail(code, it) })
    }

    @Test
    fun settingsCallsChangeWhatTheBackendKeeps() {
        backend.signIn()
        call { AssistantApi.setNoticeEnable(0, it) }
        call { AssistantApi.setEmailNoticeEnable(1, it) }
        call { AssistantApi.saveNoticeEmail("ann@example.com", typed(it)) }
        val notice = data { AssistantApi.getNoticeInfo(it) }
        assertEquals(listOf(0, 1, 0, "ann@example.com"),
            listOf(notice.getInt("enable"), notice.getInt("emailEnable"), notice.getInt("smsEnable"), notice.getString("email")))

        call { AssistantApi.addCustomIntent("Parcel", 1, typed(it)) }
        // A duplicate name and type is rejected with a business code rather than an HTTP status.
        assertEquals("100200002", failure { AssistantApi.addCustomIntent("Parcel", 1, typed(it)) })
        call { AssistantApi.saveNoticeIntent("Parcel", 1, 0, typed(it)) }
        val intents = call { AssistantApi.queryAllIntent(typed(it)) }!!.getJSONArray("data")
        assertEquals("Parcel" to 1, intents.getJSONObject(intents.length() - 1).run { getString("intent") to getInt("intentType") })
        call { AssistantApi.deleteCustomIntent("Parcel", 1, it) }
        assertEquals("", data { AssistantApi.getNoticeInfo(it) }.getJSONArray("noticeIntents").getJSONObject(0).getString("intent"))

        // The number is sent with a space and listed as 0800123, so adding 0800123 again is a
        // duplicate. The list has the later entry first, with type 1 from addRefuseNumber and 2
        // from the typed call.
        val added = data { AssistantApi.addRefuseNumber("0800 123", "Spam", it) }
        call { AssistantApi.addRefuseNumberOfType(2, "0800456", "Ads", it) }
        assertEquals("100300001", failure { AssistantApi.addRefuseNumber("0800123", "Again", it) })
        val refused = data { AssistantApi.getRefuseList(null, 20, it) }.getJSONArray("list")
        assertEquals(listOf("0800456" to 2, "0800123" to 1), (0 until refused.length()).map {
            refused.getJSONObject(it).run { getString("num") to getInt("type") } })
        // Numbers can be removed by record id or by the number itself, and both leave the list
        // empty.
        call { AssistantApi.deleteRefuse(added.getString("id"), it) }
        call { AssistantApi.deleteRefuseNumber("0800456", it) }
        assertEquals(0, data { AssistantApi.getRefuseList(null, 20, it) }.getInt("totalCount"))

        assertEquals(1, data { AssistantApi.getCallForwardState(it) }.getInt("state"))
        assertEquals("Carrier One", call { AssistantApi.getCallForwardCarriers(it) }!!.getJSONArray("data").getJSONObject(0).getString("name"))
        call { AssistantApi.setCallScene(2, it) }
        assertEquals(2, data { AssistantApi.getCallScene(typed(it)) }.getInt("callScene"))
        // The first assistant on page 1 is enabled and is then listed first among the working
        // assistants.
        val idle = data { AssistantApi.getVirtualAssistantPage(1, 10, true, it) }.getJSONArray("list").getJSONObject(0).getString("id")
        call { AssistantApi.enableWork(idle, it) }
        assertEquals(idle, call { AssistantApi.getWorkingAssistants(it) }!!.getJSONArray("data").getJSONObject(0).getString("id"))
    }

    @Test
    fun feedbackFormsAreListedByNameAndASubmissionNeedsAKnownForm() {
        backend.signIn()
        // Two names are passed, separated by a comma, but only Call Details comes back.
        val forms = data { AssistantApi.getFeedbackForm("Call Details,My Page", 1, it) }
        assertEquals(1, forms.getJSONArray("list").length())
        assertEquals("Call Details", forms.getJSONArray("list").getJSONObject(0).getString("feedbackName"))
        call { AssistantApi.submitFeedback("Call Details", "p1", 5, listOf("Helpful"), emptyList(), "Nice", it) }
        // An unknown form name fails with HTTP 400.
        assertEquals("400", failure { AssistantApi.submitFeedback("Nowhere", null, null, emptyList(), emptyList(), null, it) })
    }

    @Test
    fun aPictureUploadBecomesTheAvatar() {
        backend.signIn()
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val url = data { AssistantApi.uploadPicture(picture, typed(it)) }.getString("url")
        assertEquals(url, data { AssistantApi.getUserInfo(it) }.getString("avatar"))
    }

    @Test
    fun failedRepliesAndADeadServerReachOnFailure() {
        // Without sign-in the backend answers 401. After the server stops, the adapter reports its
        // NETWORK_ERROR code.
        assertFalse(AccountManager.isLoggedIn())
        assertEquals("401", failure { AssistantApi.getRecordStatistics(it) })
        backend.server.stop()
        assertEquals("${CallbackAdapter.NETWORK_ERROR}", failure { AssistantApi.getNoticeInfo(it) })
    }
}
