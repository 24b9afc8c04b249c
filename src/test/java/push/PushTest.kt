/*
 * Tests the push messaging service. A refreshed token is bound to the backend only while a user is
 * signed in; a message carrying a notification body posts a notification whose tap opens the
 * splash screen with the message's data. BackendRule supplies the sign-in, and RequestRecorder
 * captures outgoing requests once ApiHost's base URL property points at it. The last test forces
 * an older SDK level to take the pre-channel notification path.
 */
package push

import account.AccountManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.net.assistant.ApiHost
import app.net.assistant.AssistantApi
import com.google.firebase.messaging.RemoteMessage
import com.zenvivo.tellus.MyFirebaseMessagingService
import com.zenvivo.tellus.view.activity.splash.SplashActivity
import model.PushInfoModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import testing.BackendRule
import testing.RequestRecorder
import testing.call

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val recorder = RequestRecorder()

    /**
     * A getter, not a stored value: each use builds and creates a new service instance.
     */
    private val service get() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun aNewTokenIsKeptAndBoundForTheSignedInUserOnly() {
        backend.signIn()
        // Must be set before onNewToken so the bind request goes to the recorder.
        System.setProperty(ApiHost.BASE_URL_PROPERTY, recorder.baseUrl)
        service.onNewToken("token-1")
        val bind = recorder.last("/phoneassistant-service/v1/push/bind")
        // The bind request carries the token as pushId, pushType "1" and pushDevice "android".
        assertEquals(listOf("token-1", "1", "android"), listOf("pushId", "pushType", "pushDevice").map { bind.param(it) })
        assertEquals("Bearer ${AccountManager.getToken()}", bind.headers.getFirst("Authorization"))

        AccountManager.logout(false)
        // Signing out produces an unbind request, looked up here the same way as the bind above.
        recorder.last("/phoneassistant-service/v1/push/unbind")
        service.onNewToken("token-2")
        // While signed out the new token is still stored locally.
        assertEquals("token-2", PushTokenManager.getToken())
        // An unrelated API call is made so the check below runs only after the client has sent its
        // later traffic. The count stays 1: no second bind happened, and the unbind path does not
        // end with "/push/bind" because "n" precedes "bind" there.
        call { AssistantApi.getNoticeInfo(it) }
        assertEquals(1, recorder.requests.count { it.url.encodedPath().endsWith("/push/bind") })
    }

    @Test
    fun aPushWithABodyPostsANotificationThatOpensSplashWithItsData() {
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A data-only message has no notification payload, so nothing is posted.
        val dataOnly = RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m0").addData("k", "v").build()
        service.onMessageReceived(dataOnly)
        assertEquals(0, notifications.size())

        // "gcm.n.e" = "1" with "gcm.n.body" is how RemoteMessage encodes a notification payload,
        // so getNotification() reports this body.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1")
            .addData("link", "hicall://detail?sessionCode=s1").addData("kind", "call")
            .addData("gcm.n.e", "1").addData("gcm.n.body", "A new call was answered").build()
        service.onMessageReceived(message)
        val shown = notifications.getNotification(0)
        assertEquals("A new call was answered", shown.extras.getString(Notification.EXTRA_TEXT))
        val intent = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // kind comes from the data map, messageId from the message itself, and ACCESS is always
        // "PUSH".
        assertEquals(listOf("call", "m1", "PUSH"), listOf("kind", "messageId", "ACCESS").map { intent.getStringExtra(it) })
        // The full push model travels as a serializable extra holding the link and the shown text.
        val model = intent.getSerializableExtra("HC_PUSH_INFO_MODEL") as PushInfoModel
        assertEquals("hicall://detail?sessionCode=s1" to "A new call was answered", model.hicallData to model.content)
    }

    @Test
    fun aPushWithABodyPostsANotificationBelowAndroidO() {
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val sdk = Build.VERSION.SDK_INT
        // API 25 is below Android O, where notification channels do not exist. The real value is
        // restored in finally so later tests see it whether or not the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m2")
                .addData("gcm.n.e", "1").addData("gcm.n.body", "A call was answered").build())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals("A call was answered", notifications.getNotification(0)?.extras?.getString(Notification.EXTRA_TEXT))
    }
}
