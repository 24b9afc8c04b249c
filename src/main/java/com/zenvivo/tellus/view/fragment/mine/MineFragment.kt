/*
 * Builds the user's "mine" page: it inflates the view binding, picks which rows to show from the
 * server flag and the personal card switch, wires each row's click to an analytics event and a
 * screen, web page or dialog, and shows call record counts from MineViewModel. The binding is
 * valid only between createContentView and onDestroyView. loadData and every onResume ask the view
 * model for fresh counts, and the LiveData observer set up with the view shows them. A stored
 * boolean shared by the smart card click and the visibility blocks hides the smart card tip for
 * good once the card has been opened.
 */
package com.zenvivo.tellus.view.fragment.mine

import app.common.AddressLauncher
import app.common.CommunityInfoHelper
import app.common.DialogHelper
import app.common.onClick
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.zenvivo.tellus.ad.PopUtils
import com.zenvivo.tellus.bean.mine.CallRecordsAmountBean
import com.zenvivo.tellus.databinding.FragmentMineBinding
import com.zenvivo.tellus.model.MineViewModel
import com.zenvivo.tellus.share.ShareDialog
import com.zenvivo.tellus.view.activity.WebActivity.Companion.DisplayStyle
import com.zenvivo.tellus.view.activity.mine.AboutUsActivity
import com.zenvivo.tellus.view.activity.mine.AssistantIgnoreNumberActivity
import com.zenvivo.tellus.view.activity.mine.AssistantSetActivity
import com.zenvivo.tellus.view.activity.mine.NotificationSettingActivity
import com.zenvivo.tellus.view.activity.mine.PersonalInformationActivity
import com.zenvivo.tellus.view.base.BaseFragment
import app.config.ConfigUtils
import app.net.assistant.AssistantApi
import io.aigaia.call.R
import analytics.Analytics
import analytics.AnalyticsHolder
import storage.SpHelper
import account.AccountManager

class MineFragment : BaseFragment() {
    /**
     * Created lazily on first use in observeCallRecords or refreshData, scoped to this fragment,
     * so the same instance outlives view recreation.
     */
    private val viewModel: MineViewModel by lazy {
        ViewModelProvider(this).get(MineViewModel::class.java)
    }

    /**
     * Set in createContentView and cleared in onDestroyView; the binding getter throws if read
     * while this is null.
     */
    private var _binding: FragmentMineBinding? = null

    // 仅在视图存在期间可用
    private val binding: FragmentMineBinding
        get() = _binding!!

    /**
     * refreshData also runs on every onResume, so the counts are requested again each time the
     * page comes back.
     */
    override fun loadData() {
        super.loadData()
        refreshData()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMineBinding.inflate(inflater, container, false)

        // Production shows the community row with its text from CommunityInfoHelper plus the share
        // tip; otherwise the share tip is hidden and fixed strings are used, while clDiscord keeps
        // its layout visibility.
        if (ConfigUtils.isProductionServer()) {
            binding.clDiscord.visibility = View.VISIBLE
            binding.discordText.text = CommunityInfoHelper.getQqGroupNumber()
            binding.mineShareTips.visibility = View.VISIBLE
            binding.mineShareTipsDivider.visibility = View.VISIBLE
        } else {
            binding.mineShareTipsDivider.visibility = View.GONE
            binding.mineShareTips.visibility = View.GONE
            binding.contactUsText.text = getString(R.string.contact_us)
            binding.discordText.text = getString(R.string.cl_discord)
        }

        // The card row shows only when switchResponse is non-null and personalCardSwitch is
        // exactly 1; its tip shows until the stored flag becomes true.
        val switchResponse = ConfigUtils.switchResponse
        if (switchResponse != null && switchResponse.personalCardSwitch == 1) {
            binding.smartCard.visibility = View.VISIBLE
            binding.smartCardDivider.visibility = View.VISIBLE
            binding.smartCardTips.visibility = if (SpHelper.getBoolean(
                    SP_INFO, SMART_CARD_TIPS, false
                )
            ) View.GONE else View.VISIBLE
        } else {
            binding.smartCard.visibility = View.GONE
            binding.smartCardDivider.visibility = View.GONE
            binding.smartCardTips.visibility = View.GONE
        }
        binding.clHelpCenter.visibility =
            if (ConfigUtils.isProductionServer()) View.VISIBLE else View.GONE

        binding.tvPhoneNumber.text = AccountManager.getPhoneNumber()

        // Both steps read binding, so they must come after inflation.
        initClickListeners()

        observeCallRecords()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun initClickListeners() {
        // 打开个人信息
        binding.ivAvatar.onClick {
            Analytics.track(AnalyticsHolder.personalInfoClick())
            AddressLauncher.openActivity(
                context, PersonalInformationActivity::
                class.java
            )
        }

        // Opening the guide also stores the flag as true, so the tip is hidden now and by later
        // createContentView and onResume passes.
        binding.smartCard.onClick {
            AddressLauncher.openWebPage(
                context,
                AssistantApi.cardShareGuideUrl, "", DisplayStyle.DARK_STATUS_BAR
            )
            SpHelper.putBoolean(SP_INFO, SMART_CARD_TIPS, true)
            binding.smartCardTips.visibility = View.GONE
        }

        // 打开个人信息
        binding.tvPhoneNumber.onClick {
            Analytics.track(AnalyticsHolder.personalInfoClick())
            AddressLauncher.openActivity(
                activity, PersonalInformationActivity::
                class.java
            )
        }

        // 打开助手设置
        binding.clAssistantSetting.onClick {
            Analytics.track(AnalyticsHolder.assistantSettingClick())
            AddressLauncher.openActivity(
                activity, AssistantSetActivity::
                class.java
            )
        }

        binding.customReply.onClick {
            //打开自定义回复内容页面
            AddressLauncher.openWebPage(
                context,
                AssistantApi.getCustomReplyUrl(), "", DisplayStyle.LIGHT_STATUS_BAR
            )
        }

        // 打开通知设置页面
        binding.clNotificationSetting.onClick {
            Analytics.track(AnalyticsHolder.notificationSettingClick())
            AddressLauncher.openActivity(
                activity, NotificationSettingActivity::
                class.java
            )
        }

        // 打开AI助手不接
        binding.clAssistantNoAnswer.onClick {
            Analytics.track(AnalyticsHolder.assistantNoAnswerClick())
            AddressLauncher.openActivity(
                activity, AssistantIgnoreNumberActivity::
                class.java
            )
        }

        // Discord 入口
        binding.clDiscord.setOnClickListener {
            val url = "https://discord.gg/example"
            Analytics.track(AnalyticsHolder.discordClick())
            if (ConfigUtils.isProductionServer()) {
                DialogHelper.showOpenAppDialog(activity)
            } else {
                try {
                    val discordIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(CommunityInfoHelper.getDiscordKey() ?: url)
                    )
                    discordIntent.setPackage("com.discord")
                    startActivity(discordIntent)
                } catch (e: Exception) {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(CommunityInfoHelper.getDiscordKey() ?: url)
                            )
                        )
                    } catch (e: Exception) {
                        e.toString()
                    }
                }
            }
        }

        // 帮助中心
        binding.clHelpCenter.onClick {
            Analytics.track(AnalyticsHolder.helpCenterClick())
            AddressLauncher.openWebPage(
                context,
                AssistantApi.helpCenterUrl,
                getString(R.string.mine_help_center)
            )
        }

        // The share dialog gets an empty title; if fragmentManager is null it is never shown.
        binding.mineShareTips.onClick {
            val shareUrl = AssistantApi.appShareUrl
            val title = ""
            val shareDialog = ShareDialog.newInstance(shareUrl, title, null)
            fragmentManager?.let { shareDialog.show(it, "ShareDialog") }
        }

        // 打开问题反馈
        binding.clFeedbacks.onClick {
            Analytics.track(AnalyticsHolder.feedbackClick())
            // requireActivity throws if the fragment is detached; "My Page" is passed as the
            // source label.
            AddressLauncher.openFeedback(requireActivity(), "My Page")
        }

        // 打开关于我们
        binding.clAbout.onClick {
            Analytics.track(AnalyticsHolder.aboutClick())
            AddressLauncher.openActivity(
                activity, AboutUsActivity::
                class.java
            )
        }

        // 退出登录
        binding.clLogOut.onClick {
            Analytics.track(AnalyticsHolder.logoutClick())
            DialogHelper.showConfirmLogoutDialog(activity)
        }
    }

    private fun observeCallRecords() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and binding is
        // never read after it is null; null responses leave the old text.
        viewModel.getCallRecordsAmount().observe(viewLifecycleOwner) { response: CallRecordsAmountBean? ->
            response?.let {
                // Counts are shown as plain numbers, for example 3 this week and 42 in total.
                binding.currentWeekCountText.text = response.currentWeekRecordCount.toString()
                binding.totalCountText.text = response.totalRecordCount.toString()
            }
        }
    }

    private fun refreshData() {
        viewModel.loadCallRecordsAmount()
    }

    /**
     * Tells PopUtils the user left this page; onResume reports "mine" again.
     */
    override fun onPause() {
        super.onPause()
        PopUtils.onPageJump("other")
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including the first after creation, so counts and card rows track
        // any change made elsewhere.
        refreshData()
        PopUtils.onPageJump("mine")
        // Same visibility rules as in createContentView, repeated so a switch or flag change
        // applies when the page returns.
        val switchResponse = ConfigUtils.switchResponse
        if (switchResponse != null && switchResponse.personalCardSwitch == 1) {
            binding.smartCard.visibility = View.VISIBLE
            binding.smartCardDivider.visibility = View.VISIBLE
            binding.smartCardTips.visibility = if (SpHelper.getBoolean(
                    SP_INFO, SMART_CARD_TIPS, false
                )
            ) View.GONE else View.VISIBLE
        } else {
            binding.smartCard.visibility = View.GONE
            binding.smartCardDivider.visibility = View.GONE
            binding.smartCardTips.visibility = View.GONE
        }
    }

    /**
     * Key names for the SpHelper boolean that records whether the smart card tip was dismissed.
     */
    companion object {
        private const val SP_INFO = "hc_sp_info"
        private const val SMART_CARD_TIPS = "smart_card_tips"
    }
}
