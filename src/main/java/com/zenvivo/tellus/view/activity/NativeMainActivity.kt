/*
 * The main screen with two tabs. initView wires both tab views to showTab and opens the records
 * tab. When the launch asks for it, initView also shows the setup success dialog. loadData then
 * starts ads, the config loads and the update check. Each tab fragment is created lazily, once per
 * activity instance, and swapped into fl_main_content on a tab tap.
 */
package com.zenvivo.tellus.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.common.WarningToaster
import app.config.ConfigUtils
import app.config.UpdateManager
import com.zenvivo.tellus.ad.AdHelper
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.AssistantSetSuccessDialog
import com.zenvivo.tellus.view.fragment.main.DialogueRecordsFragment
import com.zenvivo.tellus.view.fragment.mine.MineFragment
import io.aigaia.call.R

/**
 * The main screen: the records tab and the Mine tab. Back twice leaves the app.
 */
class NativeMainActivity : BaseActivity() {
    private val recordsFragment by lazy { DialogueRecordsFragment() }
    private val mineFragment by lazy { MineFragment() }

    override fun getLayoutId(): Int = R.layout.activity_native_main

    override fun initView() {
        hideTitleBar()
        findViewById<View>(R.id.tv_tab_records).setOnClickListener { showTab(recordsFragment, it) }
        findViewById<View>(R.id.tv_tab_mine).setOnClickListener { showTab(mineFragment, it) }
        showTab(recordsFragment, findViewById(R.id.tv_tab_records))
        // Opened after the phone verification: the assistant is set up, which the success dialog says once.
        if (intent.getBooleanExtra(EXTRA_SETUP_SUCCESS, false) && supportFragmentManager.findFragmentByTag(SUCCESS_TAG) == null) {
            // The tag check stops a re-created activity, which still carries the same extra, from
            // adding a second dialog over the one the FragmentManager restores.
            AssistantSetSuccessDialog.newInstance().show(supportFragmentManager, SUCCESS_TAG)
        }
    }

    override fun loadData() {
        AdHelper.init(this)
        ConfigUtils.loadFuncSwitch()
        ConfigUtils.loadFeedbackList()
        UpdateManager.fetchUpdateInfo {
            // Runs in the fetch callback, so whether the dialog is shown depends on the fetched
            // info.
            if (UpdateManager.shouldShowUpdate()) UpdateManager.showUpdateDialog(this)
        }
    }

    private fun showTab(fragment: Fragment, tab: View) {
        findViewById<View>(R.id.tv_tab_records).isSelected = tab.id == R.id.tv_tab_records
        findViewById<View>(R.id.tv_tab_mine).isSelected = tab.id == R.id.tv_tab_mine
        // replace removes the fragment currently in the container, so the tab being left loses its
        // view and rebuilds it when shown again; commit does not apply the change at once.
        supportFragmentManager.beginTransaction().replace(R.id.fl_main_content, fragment).commit()
    }

    override fun onBackPressed() {
        // super is not called, so back does not finish the activity here; it only shows the exit
        // tip through WarningToaster.
        WarningToaster.showThrottled(getString(R.string.main_exit_tip))
    }

    companion object {
        private const val EXTRA_SETUP_SUCCESS = "setup_success"
        private const val SUCCESS_TAG = "AssistantSetSuccessDialog"

        fun start(context: Context, setupSuccess: Boolean = false) {
            context.startActivity(Intent(context, NativeMainActivity::class.java).putExtra(EXTRA_SETUP_SUCCESS, setupSuccess))
        }
    }
}
