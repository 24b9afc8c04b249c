/*
 * Acts on the code field's text. A complete code logs in; on success it saves the account,
 * refreshes the messaging token and opens the next page. On failure it clears the field and toasts
 * the message. resend requests a new code and has the page restart its countdown. Every callback
 * reads view, so results that arrive after detachView are dropped.
 */
package presenter

import account.AccountManager
import app.net.assistant.ApiListener
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.MyFirebaseMessagingService
import com.zenvivo.tellus.view.activity.NativeMainActivity
import com.zenvivo.tellus.view.activity.call.AnswerScenarioActivity
import com.zenvivo.tellus.view.activity.login.HcLoginInputCodeActivity
import org.json.JSONObject
import utils.ToastUtil

/**
 * Logs in once the code is complete and sends the code again on request.
 */
class LoginCodePresenter : BasePresenter<HcLoginInputCodeActivity>() {
    fun onCodeInput(code: String?) {
        // Null or short text, such as five digits, starts no request.
        if (code == null || code.length < CODE_LENGTH) return
        AssistantApi.login(code, object : ApiListener {
            override fun onStart() {
                view?.showLoading(true)
            }

            override fun onSuccess(msg: String?, data: JSONObject?) {
                view?.showLoading(false)
                // With no page attached, nothing is saved and no page opens.
                val page = view ?: return
                AccountManager.saveLogin(data)
                MyFirebaseMessagingService.fetchFcmToken(true)
                // A new user sets up the assistant first.
                if (AccountManager.getLoginUser()?.newUser == true) {
                    AnswerScenarioActivity.start(page)
                } else {
                    NativeMainActivity.start(page)
                }
                // Finishing the code page keeps back from returning to it.
                page.finish()
            }

            override fun onFailure(code: Int, msg: String?) {
                view?.showLoading(false)
                view?.clearInput()
                msg?.let { ToastUtil.show(it) }
            }
        })
    }

    fun resend() {
        AssistantApi.sendCaptcha(object : ApiListener {
            override fun onStart() {}

            // The page's loadData restarts the countdown.
            override fun onSuccess(msg: String?, data: JSONObject?) {
                view?.loadData()
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { ToastUtil.show(it) }
            }
        })
    }

    companion object {
        const val CODE_LENGTH = 6
    }
}
