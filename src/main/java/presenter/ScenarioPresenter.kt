/*
 * Sends the chosen scene number to AssistantApi. On success the attached page moves on to phone
 * verification; on failure any server message is toasted and the page stays where it is.
 */
package presenter

import app.net.assistant.ApiListener
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.call.AnswerScenarioActivity
import org.json.JSONObject
import utils.ToastUtil

/**
 * Saves the picked call scene, then goes on to phone verification.
 */
class ScenarioPresenter : BasePresenter<AnswerScenarioActivity>() {
    fun selectScenario(scenario: Int) {
        AssistantApi.setCallScene(scenario, object : ApiListener {
            override fun onStart() {}

            override fun onSuccess(msg: String?, data: JSONObject?) {
                view?.startPhoneVerify()
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { ToastUtil.show(it) }
            }
        })
    }
}
