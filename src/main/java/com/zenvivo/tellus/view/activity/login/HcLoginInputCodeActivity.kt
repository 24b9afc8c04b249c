/*
 * Drives the login screen where the user types a verification code and can ask for another one.
 * Typed content goes straight to the presenter, and taps on the retry label go to the presenter's
 * resend. On first data load the screen clears the input, shows a toast and starts a 60-second
 * countdown that keeps the retry label disabled until it finishes. The countdown subscription is
 * kept in a field so a new countdown or onDestroy can dispose it.
 */
package com.zenvivo.tellus.view.activity.login

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import analytics.Analytics
import analytics.AnalyticsHolder
import app.common.AddressLauncher
import app.common.ResourceUtils
import app.common.focusInput
import immersion.ImmersiveUtil
import utils.ToastUtil
import account.AccountManager
import app.config.ConfigUtils
import presenter.LoginCodePresenter
import com.zenvivo.tellus.view.base.BaseMvpActivity
import verify.OnInputListener
import com.zenvivo.tellus.widget.verify.SplitEditTextView
import io.aigaia.call.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 登录输入验证码
 */
class HcLoginInputCodeActivity : BaseMvpActivity<HcLoginInputCodeActivity, LoginCodePresenter>() {
    private var retryView: AppCompatTextView? = null
    private var codeInput: SplitEditTextView? = null

    /**
     * Holds the running countdown so it can be cancelled before a new one starts and when the
     * activity is destroyed. It stays null until the first countdown starts.
     */
    private var timerDisposable: Disposable? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HcLoginInputCodeActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_inputcode
    }

    override fun createPresenter(): LoginCodePresenter {
        return LoginCodePresenter()
    }

    override fun initView() {
        super.initView()
        ImmersiveUtil.setStatusBarDark(this, true)
        ImmersiveUtil.setNavigationBarDark(this, false)
        ImmersiveUtil.setStatusBarColor(this, R.color.main_front_color_ffffff)

        retryView = findViewById(R.id.retry)
        codeInput = findViewById(R.id.input_code)
        retryView?.setOnClickListener {
            onResendClick(it)
        }
        codeInput?.setOnInputListener(object : OnInputListener {
            override fun onInput(content: String?) {
                // Each change in the input is handed to the presenter as it is, including a null
                // content.
                presenter?.onCodeInput(content)
            }
        })
    }


    override fun onDestroy() {
        // Disposing here stops pending ticks from writing to the retry label after the activity is
        // gone.
        timerDisposable?.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        codeInput?.apply {
            focusInput(this)
        }
    }

    override fun loadData() {
        // 发送验证码
        resendCode()
        ConfigUtils.loadExpStatuses("shiyan01")
    }

    fun clearInput() {
        codeInput?.setText(null)
    }

    fun showLoading(show: Boolean) {
        if (show) AddressLauncher.showProgress(this, true) else AddressLauncher.dismiss()
    }

    private fun onResendClick(view: View) {
        Analytics.track(AnalyticsHolder.getResendClickEvent())
        presenter?.resend()
    }

    /**
     * 验证码已重发: 清空输入并开始倒计时
     */
    private fun resendCode() {
        Analytics.trackWithParams(
            AnalyticsHolder.getResendCodeEvent(),
            mapOf("type" to (AccountManager.getLoginUser()?.newUser == true))
        )
        codeInput?.setText(null)
        ToastUtil.showToast(R.string.login_verify_code_resent)

        // Cancels a countdown that is still running so two timers never update the label at the
        // same time.
        if (timerDisposable?.isDisposed == false) {
            timerDisposable?.dispose()
        }
        val time = 60L
        // Ticks 0, 1, …, 60 arrive one second apart, starting at once. take(61) stops after the
        // last one, and the map turns them into the seconds left, 60 down to 0. So the label shows
        // 60 straight away and 0 after sixty seconds.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(time + 1)
            .map {
                time - it
            }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                retryView?.isEnabled = false
                retryView?.setTextColor(
                    ResourceUtils.getColorWithContext(R.color.text_four_color_25000000)
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                retryView?.text = getString(R.string.login_resend_time, it)
            }, {
            }, {
                // Runs only after the final tick and restores the label's normal text, colour and
                // clickability. A disposed countdown never gets here.
                resetResendButton()
            })
    }

    private fun resetResendButton() {
        retryView?.isEnabled = true
        retryView?.text = getString(R.string.login_resend_str)
        retryView?.setTextColor(
            ResourceUtils.getColorWithContext(R.color.color_1B7CFC)
        )
    }
}
