/*
 * Builds a debug configuration page that shows build and device details and offers shortcuts for
 * trying out shared components such as dialogs, sharing, pickers, web pages and test screens.
 * initView looks up the header views and wires the navigation, language and restart buttons, while
 * bindData fills in the values and attaches the remaining click handlers. The env field is the
 * shared state here: it starts as the stored server index, the radio group listener changes it,
 * and the restart button saves it before the app is relaunched. Most handlers only open a screen
 * or dialog and ignore its result.
 */
package com.zenvivo.tellus.view.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import app.common.AppBootstrap
import app.common.LanguageUtil
import app.common.Navigator
import app.common.bindClick
import language.LanguageItem
import language.LanguagePopup
import language.LanguageStore
import com.zenvivo.tellus.HCApplication
import com.zenvivo.tellus.model.IntentBean
import com.zenvivo.tellus.share.ShareAllInfo
import com.zenvivo.tellus.view.activity.WebActivity.Companion.DisplayStyle
import com.zenvivo.tellus.view.activity.call.SelectAssistantActivity
import com.zenvivo.tellus.view.activity.dialogue.DialogueDetailActivity
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.TypesSelectDialog
import app.config.ConfigUtils
import app.common.PageRouter
import io.aigaia.call.R
import org.greenrobot.eventbus.EventBus
import event.ContactAddedEvent
import app.permission.Permission
import app.permission.PermissionRequester
import contact.ContactDialog
import contact.ContactInputDialog
import ui.InputDialog
import utils.AppUtils
import utils.HandlerUtil
import utils.LogUtil
import sharing.SystemShareDialog
import sharing.ShareHelper
import sharing.ShareParams
import sharing.ShareType
import calendar.CalendarDialog
import account.AccountManager

class ConfigPageActivity : BaseActivity() {

    private var start: Int = ConfigUtils.loadConfigServer()

    override fun initView() {
        setActionBarTitle(io.aigaia.call.R.string.config_title)
        packageTimeView = findViewById(io.aigaia.call.R.id.makePackageTime)
        gitBranchView = findViewById(io.aigaia.call.R.id.GitBranch)
        gitCommitView = findViewById(io.aigaia.call.R.id.GitCommit)
        uuidView = findViewById(io.aigaia.call.R.id.UUID)
        userIdView = findViewById(io.aigaia.call.R.id.userId)
        cpuView = findViewById(io.aigaia.call.R.id.cpu)
        envGroup = findViewById(io.aigaia.call.R.id.env)
        logSwitch = findViewById(io.aigaia.call.R.id.openlog)
        maidianTestView = findViewById(io.aigaia.call.R.id.tvMaidianTest)
        webViewTestView = findViewById(io.aigaia.call.R.id.tvWebViewTest)
        maidianTestView?.bindClick{
            Navigator.openTrackTest(
                this
            )
        }
        webViewTestView?.bindClick {
            WebviewTestActivity.start(this)
        }

        val detailPage = findViewById<View>(io.aigaia.call.R.id.detail_page)
        detailPage.bindClick {
            startActivity(DialogueDetailActivity.createIntent(this, "88888", false))
        }

        // The page finishes right after starting the assistant picker, so Back from there does not
        // return here.
        findViewById<View>(io.aigaia.call.R.id.open_select_assistant).setOnClickListener {
            SelectAssistantActivity.start(this)
            finish()
        }

        // The popup starts on the current language. When the user picks an item, its code is saved
        // first, then the configuration is rebuilt, and the app restarts last.
        findViewById<View>(io.aigaia.call.R.id.change_language).setOnClickListener {
            val popup = LanguagePopup(this)
            val language = LanguageUtil.getCurrentLanguage()
            popup.show(it, language, { item: LanguageItem ->
                LanguageStore.save(item.code)

                // 重新初始化配置
                AppBootstrap.reinit()

                // 切换语言
                LanguageUtil.restartApp()
            })
        }

        // The optional type lets this button be missing from the layout. When it is, the safe call
        // skips the listener.
        findViewById<View?>(io.aigaia.call.R.id.restart_app)?.setOnClickListener {
            // env holds the radio choice, or the stored index if the user changed nothing, so
            // saving it again is harmless.
            Log.d(logTag, "env = $env")
            // 重置一下登录信息
            AccountManager.resetLogin()
            // Login is reset before the server index is saved, so the relaunched app starts logged
            // out against the chosen environment.
            ConfigUtils.setConfigServer(env)
            // 0.5s 后关闭页面并重启APP
            HandlerUtil.postDelayed({
                // Runs 500 ms after the click. By then the reset and the saved index are already
                // in place.
                restartApp()
            }, 500L)
        }
    }

    /**
     * lazy keeps the first result of findViewById, including null. These views must first be read
     * after the layout is set, which happens in bindData.
     */
    private val appShareView by lazy { findViewById<AppCompatTextView>(io.aigaia.call.R.id.app_share) }

    private val imagePickView by lazy { findViewById<AppCompatTextView>(io.aigaia.call.R.id.image_pick) }

    private val addContactView by lazy { findViewById<AppCompatTextView>(io.aigaia.call.R.id.add_contact) }

    /**
     * 邮箱输入框
     */
    private val emailDialogView by lazy { findViewById<TextView>(io.aigaia.call.R.id.email_dialog) }

    /**
     * 文字输入框
     */
    private val typeInputView by lazy { findViewById<TextView>(io.aigaia.call.R.id.type_input) }

    /**
     * 日历
     */
    private val addCalendarView by lazy { findViewById<TextView>(io.aigaia.call.R.id.add_calendar) }

    /**
     * x5webview
     */
    private val testWebviewView by lazy { findViewById<TextView>(io.aigaia.call.R.id.test_webview) }

    /**
     * 分享
     */
    private val shareSelectView by lazy { findViewById<TextView>(io.aigaia.call.R.id.share_select) }

    /**
     * 类型选择
     */
    private val typesSelectView by lazy { findViewById<TextView>(io.aigaia.call.R.id.types_select) }

    override fun bindData() {
        // The package time, branch and commit shown on screen are fixed literals, not read from
        // the build at runtime.
        packageTimeView?.text = getString(io.aigaia.call.R.string.config_make_packagetime, "2025/06/27 17:58:56")
        gitBranchView?.text = getString(io.aigaia.call.R.string.config_gitBranch, "master")
        gitCommitView?.text = getString(io.aigaia.call.R.string.config_gitCommit, "b4fcc39")
        uuidView?.text = getString(io.aigaia.call.R.string.config_uuid, AppUtils.getUuid(HCApplication.application))
        userIdView?.text = getString(io.aigaia.call.R.string.config_userId, AccountManager.getUserId())
        // The switch gets its starting state before the listener is attached, so this first
        // setting is not written back to ConfigUtils.
        logSwitch?.isChecked = ConfigUtils.openLog
        logSwitch?.setOnCheckedChangeListener { _, isChecked ->
            ConfigUtils.openLog = isChecked
        }
        // Every ABI is followed by ", ", so ["arm64-v8a", "armeabi-v7a"] shows as "arm64-v8a,
        // armeabi-v7a, ". If the array is null, the cpu view keeps its layout text.
        val abis = Build.SUPPORTED_ABIS
        if (abis != null) {
            val sb = StringBuilder()
            for (i in abis.indices) {
                sb.append(abis[i] + ", ")
            }
            cpuView?.text = getString(io.aigaia.call.R.string.config_cpu, sb.toString())
        }

        // Environment: 0 dev, 1 test, 2 rc, 3 pro, 4 us_pro, 5 us_test
        envGroup?.apply {
            // An unknown stored index selects the pro button, but env keeps the stored value. A
            // stored 7 shows pro, and if the radio is never touched, restart saves 7 again.
            when (ConfigUtils.loadConfigServer()) {
                0 -> check(io.aigaia.call.R.id.dev)
                1 -> check(io.aigaia.call.R.id.test)
                2 -> check(io.aigaia.call.R.id.rc)
                3 -> check(io.aigaia.call.R.id.pro)
                4 -> check(io.aigaia.call.R.id.us_pro)
                5 -> check(io.aigaia.call.R.id.us_test)
                else -> check(io.aigaia.call.R.id.pro)
            }
            // The listener is attached after the first check, so restoring the saved choice does
            // not change env. Only taps by the user do.
            setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // These indexes must match the ones ConfigUtils uses for loadConfigServer,
                    // shown in the comment above. An unmatched id leaves env as it is.
                    io.aigaia.call.R.id.dev -> env = 0
                    io.aigaia.call.R.id.test -> env = 1
                    io.aigaia.call.R.id.rc -> env = 2
                    io.aigaia.call.R.id.pro -> env = 3
                    io.aigaia.call.R.id.us_pro -> env = 4
                    io.aigaia.call.R.id.us_test -> env = 5
                    else -> {
                    }
                }
            }
        }
        appShareView?.bindClick {
            val shareParam = ShareParams()
            shareParam.setUrl("www.baidu.com")
            shareParam.setTitle("示例应用分享")
            shareParam.setShareType(ShareType.TEXT)
            SystemShareDialog(this, shareParam).show()
        }

        imagePickView?.bindClick {
            // The type is set before open because open receives only the context, so the router
            // must already hold the type.
            PageRouter.setType(3)
            PageRouter.open(this)
        }
        addContactView?.bindClick {
            // The callback runs onContactAdded, which posts a ContactAddedEvent. Every subscriber
            // on the default EventBus receives it.
            val dialog = ContactDialog(
                this,
                R.style.InputDialogTheme,
                null,
                ::onContactAdded
            )
            dialog.show()
        }

        emailDialogView?.bindClick {
            // The submitted text goes to onInputSubmitted, which discards it. A tap outside the
            // dialog closes it.
            val dialog = ContactInputDialog(this, R.style.InputDialogTheme, "", this::onInputSubmitted)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }

        typeInputView?.bindClick {
            val inputDialog = InputDialog(this, R.style.InputDialogTheme, ::onInputSubmitted)
            inputDialog.setCanceledOnTouchOutside(true)
            inputDialog.show()
        }

        shareSelectView?.bindClick {
            val shareOp = ShareAllInfo()
            shareOp.shareActionType = 1;
            shareOp.mainImageUrl = "";
            shareOp.title = "分享到App";
            shareOp.content = "快来看看问题";
            ShareHelper.share(this, shareOp)
        }


        typesSelectView?.bindClick {
            // Builds sample intent entries and copies only those whose intentType is 0 or 2 into
            // tempData. The dialog sees only that filtered copy.
            val originalData: MutableList<IntentBean> = ArrayList<IntentBean>()
            originalData.add(IntentBean("test1", 1, 0))
            originalData.add(IntentBean("test2", 1, 1))
            originalData.add(IntentBean("test3", 1, 2))
            originalData.add(IntentBean("test4", 0, -1))
            originalData.add(IntentBean("test5", 0, -1))
            val tempData: MutableList<IntentBean> = ArrayList<IntentBean>()
            originalData.filterTo(tempData) { it.intentType == 0 || it.intentType == 2 }
            val dialog = TypesSelectDialog(
                tempData.toMutableList() ?: ArrayList(), "test1;test2", 2,
                0
            )

            // The dialog is shown through the fragment manager under a fixed tag, so it follows
            // the fragment lifecycle.
            dialog.show(supportFragmentManager, "TypesSelectDialog")

        }


        // The dialog is built before asking for permission, but it is shown only if both calendar
        // permissions are granted. In every other case nothing appears.
        addCalendarView?.bindClick {
            // 日历创建结果不做处理
            val calendarDialog = CalendarDialog(null, "", this,
                R.style.InputDialogThemePan, { _: String, _: Long? -> }
            )
            PermissionRequester.request(this, {
                if (it.isAllGranted()) {
                    calendarDialog.show()
                } else if (it.isAllAlwaysDenied()) {

                }
            }, AppUtils.getContext()
                .getString(io.aigaia.call.R.string.calendar_permission_title),
                AppUtils.getContext()
                    .getString(io.aigaia.call.R.string.calendar_permission_content),
                Permission.WRITE_CALENDAR,
                Permission.READ_CALENDAR
            )

        }

        testWebviewView?.bindClick {
            // Opens the web page full screen. It is a fixed test address.
            WebActivity.start(this,"http://debugtbs.qq.com",DisplayStyle.FULL_SCREEN)
        }

    }

    /**
     * 切换环境
     */
    private var env = ConfigUtils.loadConfigServer()

    /**
     * 重启APP
     */
    private fun restartApp() {
        // Uses the same restart routine as the language switch.
        LanguageUtil.restartApp()
    }

    private var packageTimeView: AppCompatTextView? = null
    private var gitBranchView: AppCompatTextView? = null
    private var gitCommitView: AppCompatTextView? = null
    private var uuidView: AppCompatTextView? = null
    private var cpuView: AppCompatTextView? = null
    private var userIdView: AppCompatTextView? = null
    private var logSwitch: SwitchCompat? = null
    private var envGroup: RadioGroup? = null
    private var maidianTestView: AppCompatTextView? = null
    private var webViewTestView: AppCompatTextView? = null
    private val requestCode = 1002

    override fun getLayoutId(): Int {
        return R.layout.activity_config_page
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onContactAdded(name: String) {
        // The name parameter is ignored. Only a log line and the event post happen here.
        LogUtil.d(logTag,"add Contact success")
        EventBus.getDefault().post(ContactAddedEvent(2))
    }

    private fun onInputSubmitted(submitted: String) {
        // 输入结果不做处理
    }

    companion object Launcher {
        /**
         * A null context is ignored without error, and no activity is started.
         */
        fun start(context: Context?) {
            if (context != null) {
                val starter = Intent(context, ConfigPageActivity::class.java)
                context.startActivity(starter)
            }
        }
    }
}
