package app.common

import android.content.Context
import utils.AppUtils

object JsContentUtil {
    /**
     * The text of a script in the app's assets, e.g. "WebViewJavascriptBridge.js"; "" if it is missing.
     */
    @JvmStatic
    fun getJsContent(context: Context?, assetName: String): String = try {
        (context ?: AppUtils.getContext()).assets.open(assetName).bufferedReader().use { it.readText() }
    } catch (e: java.io.IOException) {
        ""
    }
}
