/*
 * Checks the mine tab's community row under Robolectric against the BackendRule server. The test
 * joins the group and the link through CommunityInfoHelper and waits until both values are stored.
 * It then builds a fresh main screen for each server setting. On server 3 the row shows the saved
 * group number, and its confirm dialog starts the group scheme. On server 4 the row starts the
 * link in a named package with no dialog. Turning on checkActivities at the end leaves the group
 * intent unresolved, so a toast is shown instead.
 */
package app.common

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.NativeMainActivity
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.SpHelper
import testing.BackendRule
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class CommunityInfoTest {
    @get:Rule
    val backend = BackendRule()

    private fun mineTab(): NativeMainActivity {
        val activity = Robolectric.buildActivity(NativeMainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_tab_mine).performClick()
        // The row may not exist right after the tab click, so this polls until it is laid out.
        waitFor { activity.findViewById<View>(R.id.clDiscord) != null }
        return activity
    }

    /**
     * The click shows a dialog tagged CommonAlertDialog. Idling the main looper commits that
     * fragment, so findFragmentByTag can find it before its positive button is pressed.
     */
    private fun NativeMainActivity.openGroup() {
        findViewById<View>(R.id.clDiscord).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (supportFragmentManager.findFragmentByTag("CommonAlertDialog") as DialogFragment).requireView()
            .findViewById<View>(R.id.common_positiveButton).performClick()
    }

    @Test
    fun theMineTabOpensTheJoinedQqGroupOnTheChinaSideAndTheDiscordLinkOnTheUsSide() {
        backend.signIn()
        CommunityInfoHelper.joinQqGroup()
        CommunityInfoHelper.joinDiscord()
        waitFor { SpHelper.getString("hc_sp_info", "qq_group_number") != null && SpHelper.getString("hc_sp_info", "discord_key") != null }

        ConfigUtils.setConfigServer(3)
        val china = mineTab()
        assertEquals("123456789", china.findViewById<TextView>(R.id.discordText).text.toString())
        china.openGroup()
        assertEquals(AssistantApi.qqAgentScheme + "qqkey123", shadowOf(china).nextStartedActivity.dataString)

        ConfigUtils.setConfigServer(4)
        val us = mineTab()
        us.findViewById<View>(R.id.clDiscord).performClick()
        val discord = shadowOf(us).nextStartedActivity
        assertEquals("https://discord.gg/example" to "com.discord", discord.dataString to discord.`package`)

        // Without an app that opens the group, a tip shows instead.
        ConfigUtils.setConfigServer(3)
        // With checkActivities on, Robolectric starts only intents that resolve to a known
        // component.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        china.openGroup()
        assertEquals(china.getString(R.string.mine_discord_tips), ShadowToast.getTextOfLatestToast())
    }
}
