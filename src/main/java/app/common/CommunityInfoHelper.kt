/*
 * Keeps QQ group and Discord community info in memory and also stores it through SpHelper under
 * "hc_sp_info"; it also launches the QQ group by uri. joinQqGroup and joinDiscord fetch info
 * through AssistantApi. On a non-null bean they store it both in memory and in SpHelper. The
 * getters prefer the in-memory bean and fall back to the stored value, so fetched values are still
 * readable after the in-memory fields are empty.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.bean.mine.CommunityInfoBean
import io.aigaia.call.R
import org.json.JSONObject
import storage.SpHelper
import utils.LogUtil
import utils.ToastUtil

object CommunityInfoHelper {

    // Cached community info for the QQ group and Discord.
    private var qqGroupInfo: CommunityInfoBean? = null
    private var discordInfo: CommunityInfoBean? = null

    @SuppressLint("IntentWithNullActionLaunch")
    fun openCommunityGroup(context: Context) {
        // The intent has no action, and without a key it also has no data. Any exception from
        // startActivity, such as no matching activity, shows the Discord tips toast instead.
        val intent = Intent()
        val key = getQqGroupKey()
        if (key != null) {
            // The key is appended straight to AssistantApi.qqAgentScheme, with no encoding.
            val qqScheme = AssistantApi.qqAgentScheme + key
            intent.data = Uri.parse(qqScheme)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show(ResourceUtils.getStringWithContext(R.string.mine_discord_tips))
        }
    }

    @JvmStatic
    fun getQqGroupKey() = qqGroupInfo?.key ?: SpHelper.getString("hc_sp_info", "qq_group_key")

    @JvmStatic
    fun getQqGroupNumber() = qqGroupInfo?.number ?: SpHelper.getString("hc_sp_info", "qq_group_number")

    fun getDiscordKey() = discordInfo?.key ?: SpHelper.getString("hc_sp_info", "discord_key")

    /**
     * Only fetches and caches and opens nothing, so openCommunityGroup sees a fresh key only after
     * this callback has run.
     */
    fun joinQqGroup() {
        AssistantApi.getCommunityGroupInfo("QQ", object : ApiCallback<CommunityInfoBean>() {
            override fun onSuccess(json: JSONObject?, bean: CommunityInfoBean?) {
                LogUtil.log("ConfigUtils", bean.toString())
                if (bean != null) {
                    setQqGroupInfo(bean)
                    SpHelper.putString("hc_sp_info", "qq_group_key", bean.key)
                    SpHelper.putString("hc_sp_info", "qq_group_number", bean.number)
                }
            }
        })
    }

    fun joinDiscord() {
        AssistantApi.getCommunityGroupInfo("DISCORD", object : ApiCallback<CommunityInfoBean>() {
            override fun onSuccess(json: JSONObject?, bean: CommunityInfoBean?) {
                LogUtil.log("ConfigUtils", bean.toString())
                if (bean != null) {
                    setDiscordInfo(bean)
                    SpHelper.putString("hc_sp_info", "discord_key", bean.key)
                    SpHelper.putString("hc_sp_info", "discord_link", bean.number)
                }
            }
        })
    }

    fun setQqGroupInfo(info: CommunityInfoBean?) {
        qqGroupInfo = info
    }

    fun setDiscordInfo(info: CommunityInfoBean?) {
        discordInfo = info
    }
}
