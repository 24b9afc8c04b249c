package app.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvivo.tellus.bean.FeedBackDTO
import utils.AppUtils
import java.io.File

/**
 * The feedback forms that ConfigUtils.loadFeedbackList saved to feedback_default.json.
 */
class FeedbackParser private constructor() {

    /** The form of the scene, e.g. "Call Details"; null before the forms are loaded. */
    fun getFeedbackConfig(scene: String): FeedBackDTO? {
        val file = File(AppUtils.getContext().filesDir, FILE_NAME)
        if (!file.exists()) return null
        val forms: List<FeedBackDTO>? = Gson().fromJson(file.readText(), object : TypeToken<List<FeedBackDTO>>() {}.type)
        return forms?.find { it.feedbackName == scene }
    }

    companion object {
        const val FILE_NAME = "feedback_default.json"

        @JvmStatic
        val instance = FeedbackParser()
    }
}
