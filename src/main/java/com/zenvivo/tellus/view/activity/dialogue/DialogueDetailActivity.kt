/*
 * Shows one call session's transcript with audio playback, speed control, rating, reporting,
 * sharing and contact saving. initView creates a DialogueDetailViewModel and observes its LiveData
 * streams. Each stream's values go into the binding's views or into DialogueDetailAdapter.
 * initData then asks the view model to load the session code from the launching intent. Taps
 * either call the view model directly or open dialogs whose dismiss listeners send the result back
 * to it. On finish, a result intent tells the caller whether the session changed.
 */
package com.zenvivo.tellus.view.activity.dialogue

import analytics.Analytics
import analytics.AnalyticsHolder
import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import audio.AudioPlayer
import org.greenrobot.eventbus.EventBus
import com.hexin.permission.requester.PermissionCallBack
import com.hexin.permission.requester.PermissionResult
import com.hexin.permission.requester.PermissionUtils
import com.zenvivo.tellus.bean.dialogue.DialogueDetailItemModel
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import com.zenvivo.tellus.databinding.ActivityDialogueDetailBinding
import com.zenvivo.tellus.share.OverseaShareDialog
import com.zenvivo.tellus.share.ShareDialog
import com.zenvivo.tellus.view.activity.dialogue.adapter.DialogueDetailAdapter
import com.zenvivo.tellus.view.base.BaseBindingActivity
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import com.zenvivo.tellus.view.fragment.feedback.FeedbackDialogFragment
import com.zenvivo.tellus.view.fragment.main.adapter.VerticalDividerItemDecoration
import app.common.AddressLauncher
import app.common.ResourceUtils
import app.common.bindDebounce
import app.config.ConfigUtils
import contact.ContactDialog
import contact.ContactSaveListener
import event.ContactAddedEvent
import io.aigaia.call.R
import app.permission.Permission
import app.permission.PermissionRequester
import app.net.assistant.ApiHost
import service.CallDetailReporter
import storage.SpHelper
import ui.DialogueDetailListener
import ui.speed.SpeedChangePopup
import utils.AppUtils
import utils.ToastUtil
import java.util.Locale

/**
 * The activity is its own DialogueDetailListener, which lets the adapter send word-level rating
 * events to onCustomAction and onCustomReply.
 */
@Suppress("DEPRECATION")
class DialogueDetailActivity : BaseBindingActivity<ActivityDialogueDetailBinding>(),
    DialogueDetailListener {

    /**
     * Created on first use. Row taps, rating, calendar and contact events come back through these
     * method references, and the activity itself is passed as the listener for word-detail events.
     */
    private val adapter by lazy {
        DialogueDetailAdapter(
            onItemClick = ::onItemClick,
            onRatingClick = ::onRatingClick,
            onSaveCalendar = ::onSaveCalendar,
            onAddContact = ::onAddContact,
            onWordsDetailClick = this
        )
    }
    /**
     * Assigned only in initView. Most uses are null-safe and do nothing before then. The
     * add-contact button's listener uses !! instead, so it depends on initView having run.
     */
    private var viewModel: DialogueDetailViewModel? = null
    private var speedPopup: SpeedChangePopup? = null
    /**
     * Filled by inflateBinding so the other members can reach the views; it stays null until
     * inflation.
     */
    private var binding: ActivityDialogueDetailBinding? = null
    /**
     * The playback rate. It starts at 1.0, is replaced by the stored preference in initView, and
     * is replaced again by each popup choice. It reaches AudioPlayer only inside onPlayClick.
     */
    private var speed = 1.0f
    /**
     * Each dialog fragment is created once and reused, so every open replaces its arguments and
     * dismiss listener.
     */
    private val customReplyDialog by lazy {
        CustomReplyDialogFragment()
    }
    private val ratingDialog by lazy {
        FeedbackDialogFragment()
    }
    /**
     * A separate FeedbackDialogFragment instance, so the report flow's arguments never overwrite
     * those of the rating dialog.
     */
    private val reportDialog by lazy {
        FeedbackDialogFragment()
    }


    /**
     * Keeps the inflated binding in the field as well as returning it to the base class.
     */
    override fun inflateBinding(): ActivityDialogueDetailBinding =
        ActivityDialogueDetailBinding.inflate(layoutInflater).also {
            binding = it
        }

    /**
     * A result is set only when a record is loaded and the view model reports a change. Example:
     * the back action first sets RESULT_CANCELED, but if isChanged() is true this block replaces
     * it with RESULT_OK plus type 1, the session code, and the read and refuse flags.
     */
    override fun finish() {
        viewModel?.getRecord()?.let {
            if (viewModel?.isChanged() == true) {
                val intent = Intent().apply {
                    putExtra("result_extra_type", 1)
                    putExtra("result_extra_code", it.sessionCode)
                    putExtra("result_extra_read", viewModel?.isRead())
                    putExtra("result_extra_refuse", it.isAssistantRefuse)
                }
                setResult(RESULT_OK, intent)
            }
        }
        // Separate from the result: whenever the page was opened from a push, a
        // ContactAddedEvent(2) is posted on the EventBus before closing.
        intent?.let {
            val fromPush = it.getBooleanExtra("extra_detail_from_push", false)
            if (fromPush) {
                EventBus.getDefault().post(ContactAddedEvent(2))
            }
        }
        super.finish()

    }

    /**
     * The load runs only if initView has already assigned viewModel, because the call is
     * null-safe. A missing extra passes null to loadDetail.
     */
    override fun initData() {
        viewModel?.loadDetail(intent.getStringExtra("extra_detail_session_code"))
    }

    override fun initView() {
        super.initView()
        // The observers are tied to this activity's lifecycle, so LiveData delivers their values
        // only while the page is active.
        ViewModelProvider(this)[DialogueDetailViewModel::class.java].also { model ->
            viewModel = model
            model.getLoadingData().observe(this) {
                onLoading(it)
            }
            model.getTitleData().observe(this) {
                updateTitle(it)
            }
            // Reads the saved rate, falling back to 1f when none is stored, and shows the matching
            // icon right away.
            speed = SpHelper.getFloat(
                this,
                "hc_sp_info",
                "audio_speed",
                1f
            )
            updateSpeedIcon(formatSpeed(speed))
            model.getRatingData().observe(this) {
                adapter.setRating(it)
            }
            model.getPlayingData().observe(this) {
                onPlayState(it)
            }
            model.getProgressData().observe(this) {
                onProgress(it)
            }
            model.getRecordData().observe(this) {
                onRecordChanged(it, model)
            }
            model.getReplyStateData().observe(this) {
                adapter.setReplyState(it)
            }
        }
        // A vertical list with dp_12 spacing from the divider decoration between items.
        binding?.rvDialogueDetail?.apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = this@DialogueDetailActivity.adapter
            addItemDecoration(
                VerticalDividerItemDecoration(
                    this.context.resources.getDimensionPixelOffset((R.dimen.dp_12))
                )
            )
        }

        binding?.btnDialogueDetailAddContact?.setOnClickListener {
            requestContactPermission(viewModel!!.getRecord())
        }

        // Tracks the tap and marks the result as cancelled before finishing, and finish can still
        // turn it into RESULT_OK.
        setBackAction {
            Analytics.track(AnalyticsHolder.detailBackClick())
            setResult(RESULT_CANCELED)
            finish()
        }
        setupListeners()
    }

    /**
     * Pull-to-refresh is disabled, yet onLoading still calls finishRefresh. The action and more
     * listeners set here call the view model. bindActionButtons replaces both whenever a record
     * arrives, because a view keeps only its last click listener.
     */
    private fun setupListeners() {
        binding?.let { b ->
            b.srlDialogueDetail.setEnableRefresh(false)
            b.ivDialogueDetailPlay.setOnClickListener { onPlayClick() }
            b.ivDialogueDetailCollect.setOnClickListener { onCollectClick() }
            b.ivDialogueDetailMore.setOnClickListener { viewModel?.handleSecondaryAction(this) }
            b.ivDialogueDetailSpeed.bindDebounce { showSpeedPopup() }
            b.ivDialogueDetailAction.setOnClickListener { viewModel?.handlePrimaryAction(this) }
        }
    }

    /**
     * A new popup is built for each open with the current rate. The field keeps it so that
     * onPlayState can dismiss it when playback stops. A choice updates the field and the icon;
     * AudioPlayer gets it on the next play tap.
     */
    private fun showSpeedPopup() {
        speedPopup = SpeedChangePopup(this, speed)
        binding?.ivDialogueDetailSpeed?.let {
            speedPopup?.show(it) { speedCurr: Float ->
                speed = speedCurr
                updateSpeedIcon(formatSpeed(speed))
            }
        }
    }

    /**
     * Locale.US guarantees a dot separator, so the result matches the string keys in
     * updateSpeedIcon. Example: 1.5f gives "1.5".
     */
    private fun formatSpeed(speed: Float): String {
        return String.format(Locale.US, "%.1f", speed)
    }

    // start play or pause
    private fun onPlayClick() {
        Analytics.track(AnalyticsHolder.detailPlayClick())
        viewModel?.togglePlay()
        AudioPlayer.setSpeed(speed)
        animateSpeedButton()
    }

    private fun onCollectClick() {
        Analytics.track(AnalyticsHolder.detailCollectClick())
        viewModel?.toggleCollect(this)
    }

    /**
     * isCallOut comes from bindActionButtons. The refused flag is read from the current record
     * LiveData value and is false when no record is loaded.
     */
    private fun showMoreFunctionDialog(isCallOut: Boolean) {
        val onPrimaryClick: () -> Unit = {
            viewModel?.handlePrimaryAction(this)
        }
        val onSecondaryClick: () -> Unit = {
            viewModel?.handleSecondaryAction(this)
        }
        val onReportClick: () -> Unit = {
            showReportDialog()
        }
        val onShareClick: () -> Unit = {
            shareFromActivity()
        }
        // A missing record or a missing value both fall back to false here.
        val isRefused = viewModel?.getRecordData()?.value?.let {
            it.isAssistantRefuse
        } ?: false
        MoreFunctionDialog(
            isCallOut,
            onPrimaryClick,
            onSecondaryClick,
            onReportClick,
            onShareClick,
            isRefused
        ).show(
            supportFragmentManager, "MoreFunctionDialog"
        )
    }

    /**
     * The production-server config uses ShareDialog and any other config uses OverseaShareDialog.
     * Both get a link made of the share base URL followed by the record's shareId, plus the
     * session code.
     */
    private fun shareFromActivity() {
        Analytics.track(AnalyticsHolder.detailShareClick())
        if (ConfigUtils.isProductionServer()) {
            ShareDialog.newInstance(
                ApiHost.getShareBaseUrl() + viewModel?.getRecord()?.shareId,
                viewModel?.getRecord()?.sessionCode,
                null
            ).show(
                supportFragmentManager,
                "ShareDialog"
            )
        } else {
            OverseaShareDialog.newInstance(
                ApiHost.getShareBaseUrl() + viewModel?.getRecord()?.shareId,
                viewModel?.getRecord()?.sessionCode,
                null
            ).show(supportFragmentManager, "OverSeaShareDialog")
        }
    }

    override fun onCustomReply(model: DialogueDetailItemModel, position: Int) {
        // position is the rated line's index in dialogueList; the line before it is the caller's
        // question it answered, and the first line has none.
        val question = viewModel?.getRecord()?.dialogueList?.getOrNull(position - 1)
        customReplyDialog.arguments = Bundle().apply {
            putParcelable(CustomReplyDialogFragment.KEY_BUNDLE_FEEDBACK_TAG_ID, model)
            putString(
                CustomReplyDialogFragment.KEY_BUNDLE_FEEDBACK_TAG_SELECT_TEXT,
                if (question?.isCustomer == true) question.chatText else ""
            )
            putString(
                CustomReplyDialogFragment.KEY_ARG_SESSION_CODE,
                viewModel?.getRecord()?.sessionCode
            )
        }
        // Only a dialog that reports itself running submits on dismiss. After submitting, its
        // submitting flag and text are reset, so the reused fragment opens empty next time.
        customReplyDialog.setOnDismissListener {
            if (customReplyDialog.isRunning()) {
                viewModel?.submitCustomReply(position, customReplyDialog.getResult())
                customReplyDialog.setSubmitting(false)
                customReplyDialog.setText("")
            }
        }
        customReplyDialog.show(supportFragmentManager, "customReply")
    }


    override fun onCustomAction(rating: Int, index: Int, model: DialogueDetailItemModel) {
        // The reply state is updated for every rating, before the dialog check below.
        viewModel?.updateReplyState(index, rating, model)

        // Only a zero rating opens the custom reply dialog, and only in the domestic config. The
        // line's index is passed on as its position.
        if (rating == 0 && ConfigUtils.isProductionServer()) {
            onCustomReply(model, index)
        }
    }


    /**
     * The index is not used. Playback jumps to the tapped line, and the speed button is revealed.
     */
    private fun onItemClick(index: Int, item: DialogueDetailItemModel) {
        viewModel?.playFrom(item)
        animateSpeedButton()
    }

    /**
     * 通话评价反馈
     */
    private fun onRatingClick(score: Int) {
        Analytics.track(AnalyticsHolder.detailRatingClick())
        showFeedbackDialog()
    }

    private fun onSaveCalendar(content: String?, timeStamp: Long?) {
        // 上报已使用同步到日历
        viewModel?.getRecord()?.eventUsed = true
        CallDetailReporter.reportCalendarUsed(viewModel?.getRecord()?.sessionCode, content, timeStamp)
    }

    private fun onAddContact() {
        requestContactPermission(viewModel?.getRecord())
    }

    /**
     * Both WRITE_CONTACTS and READ_CONTACTS are requested with the same title and content strings
     * used by the alert dialogs. All granted opens ContactDialog for the record. All permanently
     * denied leads to the settings-jump dialog, and any other denial leads to the alert with a
     * settings button.
     */
    private fun requestContactPermission(recordBean: DialogueRecordItemModel?) {
        PermissionRequester.request(this,
            { permissionResult ->
                if (permissionResult.isAllGranted()) {
                    ContactDialog(
                        this,
                        R.style.InputDialogTheme,
                        recordBean,
                        object : ContactSaveListener {
                            // After a save, the add-contact entry is hidden in both the bottom
                            // button and the adapter. The title shows the saved name, and
                            // ContactAddedEvent(104) is posted.
                            override fun onSaveSuccess(name: String?) {
                                binding?.btnDialogueDetailAddContact?.visibility = View.GONE
                                adapter.setAddContactShown(false)
                                binding?.includeDialogueDetailTitle?.tvTitle?.text = name
                                ToastUtil.show(R.string.mine_save_success)
                                EventBus.getDefault().post(ContactAddedEvent(104))
                            }

                            // Keeps the listener's default behaviour, then reports each saved
                            // field and value with the session code.
                            override fun onContactInfo(name: String?, field: String?, value: String?) {
                                super.onContactInfo(name, field, value)
                                CallDetailReporter.reportContactSaved(
                                    viewModel?.getRecord()?.sessionCode,
                                    field,
                                    value
                                )
                            }
                        }
                    ).show()
                } else {
                    if (permissionResult.isAllAlwaysDenied()) {
                        showContactPermissionDialog()
                    } else {
                        showPermissionDeniedDialog()
                    }
                }
            },
            AppUtils.getContext().getString(R.string.call_detail_dialog_contact_permission_title),
            AppUtils.getContext().getString(R.string.call_detail_dialog_contact_permission_content),
            Permission.WRITE_CONTACTS, Permission.READ_CONTACTS
        )
    }

    /**
     * The positive button opens this app's system details page, where the user can grant the
     * permission by hand.
     */
    private fun showPermissionDeniedDialog() {
        val commonAlertDialog = CommonAlertDialog.newInstance(
            AppUtils.getContext().getString(R.string.call_detail_dialog_contact_permission_title),
            AppUtils.getContext().getString(R.string.call_detail_dialog_contact_permission_content),
            AppUtils.getContext().getString(R.string.app_setting)
        )
        commonAlertDialog.setListeners({ _ ->
            // 跳转应用权限管理页面
            val context = AppUtils.getContext()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The intent is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = Uri.fromParts("package", AppUtils.getContext().packageName, null)
            intent.setData(uri)
            context.startActivity(intent)
            commonAlertDialog.dismiss()
        })
        commonAlertDialog.show(supportFragmentManager, "ContactPermissionDialog")
    }

    /**
     * Page visibility is forwarded so the view model can react to the page starting and stopping.
     */
    override fun onStart() {
        super.onStart()
        viewModel?.onPageStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.onPageStop()
    }

    /**
     * Back closes an open rating dialog first; only the next back press reaches the normal
     * handling. The report dialog is not checked here.
     */
    override fun onBackPressed() {
        if (ratingDialog.isShowing()) {
            ratingDialog.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 通话详情评价反馈 dialog
     */
    private fun showFeedbackDialog() {
        // Example: isCallOut == false gives "Call Details". Both true and a null record give "Call
        // Out Details". Both dialogs open with a default rating of 5.
        ratingDialog.arguments = Bundle().apply {
            putString(
                "arg_key_feedback_product_id",
                viewModel?.getRecord()?.id
            )
            putString(
                "arg_key_feedback_scene_name",
                if (viewModel?.getRecord()?.isCallOut == false) "Call Details" else "Call Out Details"
            )
            val defaultRating = 5
            putInt("arg_key_default_rating", defaultRating)
        }
        // Every dismissal submits. It sends the chosen value when the dialog has one, and null
        // otherwise.
        ratingDialog.setOnDismissListener {
            viewModel?.submitRating(
                if (ratingDialog.hasRating()) {
                    ratingDialog.getRatingValue()
                } else {
                    null
                }
            )
        }
        ratingDialog.show(supportFragmentManager, "feedback")
    }

    /**
     * 举报反馈 dialog
     */
    private fun showReportDialog() {
        // Same fragment type as the rating dialog, but with the "Report" scene and no dismiss
        // listener, so nothing is sent back from here.
        reportDialog.arguments = Bundle().apply {
            putString(
                "arg_key_feedback_product_id",
                viewModel?.getRecord()?.id
            )
            putString("arg_key_feedback_scene_name", "Report")
            val defaultRating = 5
            putInt("arg_key_default_rating", defaultRating)
        }
        reportDialog.show(supportFragmentManager, "report")
    }

    /**
     * The refresh indicator is finished only when loading ends.
     */
    private fun onLoading(loading: Boolean) {
        setLoading(loading)
        if (!loading) {
            binding?.srlDialogueDetail?.finishRefresh()
        }
    }

    private fun updateTitle(title: String?) {
        binding?.includeDialogueDetailTitle?.tvTitle?.text = title
    }

    /**
     * Playing swaps in the animated icon and starts it if it is an AnimationDrawable, then shows
     * the progress bar. Stopping dismisses the speed popup and hides the speed button, so the next
     * play tap animates it in again. It also restores the static icon and hides the progress bar.
     */
    private fun onPlayState(playing: Boolean) {
        if (playing) {
            binding?.ivDialogueDetailPlay?.setImageResource(R.drawable.ic_dialogue_detail_play_anim)
            val play = binding?.ivDialogueDetailPlay?.drawable
            if (play is AnimationDrawable) {
                play.start()
            }
            binding?.pbDialogueDetailProgress?.visibility = View.VISIBLE
        } else {
            speedPopup?.dismiss()
            binding?.ivDialogueDetailSpeed?.visibility = View.GONE
            binding?.ivDialogueDetailPlay?.setImageResource(R.drawable.ic_dialogue_detail_play_3)
            binding?.pbDialogueDetailProgress?.visibility = View.GONE
        }
    }

    /**
     * The Point is used as a pair, with x as the maximum and y as the position. Example: x=60000
     * and y=15000 fill a quarter of the bar.
     */
    private fun onProgress(progress: Point) {
        binding?.pbDialogueDetailProgress?.max = progress.x
        binding?.pbDialogueDetailProgress?.progress = progress.y
    }

    private fun onRecordChanged(record: DialogueRecordItemModel?, viewModel: DialogueDetailViewModel) {
        adapter.setRecord(record)

        // Shown only when canAddContact() is true and isExample is exactly false, so a null record
        // hides it. The adapter gets the same condition next.
        binding?.btnDialogueDetailAddContact?.visibility =
            if (viewModel.canAddContact() && viewModel.getRecord()?.isExample == false) {
                View.VISIBLE
            } else {
                View.GONE
            }
        adapter.setAddContactShown(viewModel.canAddContact() && viewModel.getRecord()?.isExample == false)

        // The action and more buttons are rebound on every record change, which replaces the
        // listeners from setupListeners.
        bindActionButtons(viewModel)
    }


    private fun updateSpeedIcon(speed: String) {
        // The keys run from "1.0" to "2.0" in steps of 0.1. A string outside that set, such as
        // "0.8", matches no branch and leaves the current icon in place.
        when (speed) {
            "1.0" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165335)
            }

            "1.1" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165336)
            }

            "1.2" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165337)
            }

            "1.3" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165338)
            }

            "1.4" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165339)
            }

            "1.5" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165340)
            }

            "1.6" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165341)
            }

            "1.7" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165342)
            }

            "1.8" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165343)
            }

            "1.9" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165344)
            }

            "2.0" -> {
                binding?.ivDialogueDetailSpeed?.setImageResource(2131165345)
            }
        }
    }

    /**
     * The early return means only a hidden button animates. It scales from 0.1 to 1 on both axes
     * together over 200 ms.
     */
    private fun animateSpeedButton() {
        if (binding?.ivDialogueDetailSpeed?.visibility == View.VISIBLE) return
        binding?.ivDialogueDetailSpeed?.visibility = View.VISIBLE
        binding?.ivDialogueDetailSpeed?.scaleX = 0.1f
        binding?.ivDialogueDetailSpeed?.scaleY = 0.1f
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(binding?.ivDialogueDetailSpeed, "scaleX", 0.1f, 1f),
            ObjectAnimator.ofFloat(binding?.ivDialogueDetailSpeed, "scaleY", 0.1f, 1f)
        )
        animatorSet.duration = 200
        animatorSet.start()
    }

    /**
     * A record that is not a call-out gets share on the action button and opens the more dialog
     * with isCallOut false. A call-out record, or a null one, gets the record's taskUrl via
     * AddressLauncher with type 1, and opens the dialog with true.
     */
    private fun bindActionButtons(model: DialogueDetailViewModel) {
        val recordBean = model.getRecord()
        if (recordBean != null && !recordBean.isCallOut) {
            binding?.ivDialogueDetailAction?.setImageResource(2131165542)
            binding?.ivDialogueDetailAction?.setOnClickListener { shareFromActivity() }
            binding?.ivDialogueDetailMore?.setImageResource(2131165537)
            binding?.ivDialogueDetailMore?.setOnClickListener { showMoreFunctionDialog(false) }
        } else {
            binding?.ivDialogueDetailAction?.setImageResource(2131165536)
            binding?.ivDialogueDetailAction?.setOnClickListener {
                AddressLauncher.openUrl(this, model.getRecord()?.taskUrl, type = 1)
            }
            binding?.ivDialogueDetailMore?.setImageResource(2131165537)
            binding?.ivDialogueDetailMore?.setOnClickListener { showMoreFunctionDialog(true) }
        }
    }

    companion object {
        /**
         * These keys must match the ones read in initData and finish. A null fromPush is stored as
         * a null extra, and getBooleanExtra reads that back as false.
         */
        fun createIntent(context: Context, sessionCode: String, fromPush: Boolean? = false): Intent {
            val intent = Intent(context, DialogueDetailActivity::class.java)
            intent.putExtra("extra_detail_session_code", sessionCode)
            intent.putExtra("extra_detail_from_push", fromPush)
            return intent
        }
    }

    /**
     * Passed to the settings-page jump in showContactPermissionDialog. Neither method acts on the
     * outcome it receives.
     */
    class PermissionResultCallback : PermissionCallBack {
        override fun onResult(permissionResult: PermissionResult) {
            permissionResult.isAllGranted()
        }

        override fun onException(exception: Exception) {
        }
    }

    /**
     * The positive button asks the permission utility to open the settings page for READ_CONTACTS,
     * using the dialog's host activity. Exceptions from that jump are caught inside the listener.
     * The negative button only dismisses the dialog.
     */
    private fun showContactPermissionDialog() {
        val dialog = CommonAlertDialog.newInstance(
            getString(R.string.call_detail_dialog_contact_permission_title),
            getString(R.string.call_detail_dialog_contact_permission_content),
            ResourceUtils.getString(R.string.mine_notification_go),
            ResourceUtils.getString(R.string.app_cancel)
        ).apply {
            setListeners(positiveListener = {
                try {
                    PermissionUtils.of()
                        .permissions(Manifest.permission.READ_CONTACTS)
                        .jumpSettingPage(activity as FragmentActivity, PermissionResultCallback())
                } catch (e: Exception) {
                }
            }, negativeListener = { dismiss() })
        }
        dialog.show(supportFragmentManager, "CallPermissionDialog")
    }
}
