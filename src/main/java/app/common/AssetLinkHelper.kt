/*
 * Resolves an inbound app link on a background thread by requesting it with redirects followed. On
 * the main thread it then opens the schemeUrl query parameter of the final url, or falls back to
 * AccountManager.startMain. The Rx chain runs the blocking OkHttp call on Schedulers.io() and
 * switches to the main thread before it touches the activity. Any error in the request also ends
 * in startMain.
 */
package app.common

import account.AccountManager
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import utils.LogUtil

object AssetLinkHelper {

    // Follow HTTP redirects for an inbound universal-link and extract the embedded scheme url.
    fun handleIntent(splashActivity: AppCompatActivity, intent: Intent?) {
        LogUtil.log("AssetLinkHelper", "intent ${intent?.data}")
        var data: Uri? = intent?.data
        // Plain http links are switched to https before being resolved
        if (data.toString().startsWith("http") && !data.toString().startsWith("https")) {
            data = Uri.parse(data.toString().replaceFirst("http", "https"))
        }
        LogUtil.log("AssetLinkHelper", "intentData $data")
        Observable.just(data)
            .map { uri ->
                val client = OkHttpClient().newBuilder()
                    .followRedirects(true).build()
                val request = Request.Builder()
                    .url(uri.toString())
                    .addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.122 Safari/537.36"
                    )
                    .build()
                val response = client.newCall(request).execute()
                LogUtil.log("AssetLinkHelper", "response $response")
                response.close()
                // The request behind the final response holds the address reached after redirects,
                // and it can still be read after close().
                return@map response.request().url().toString()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                LogUtil.log("AssetLinkHelper", "result $result")
                // An empty result or a logged-out account skips the link and goes to the main
                // screen instead.
                if (!result.isNullOrEmpty() && AccountManager.isLoggedIn()) {
                    val schemeUrl = UrlUtils.getQueryParameter(result, "schemeUrl")
                    AddressLauncher.open(splashActivity, schemeUrl)
                } else {
                    AccountManager.startMain(splashActivity)
                }
            }, { t ->
                t.printStackTrace()
                AccountManager.startMain(splashActivity)
            })
    }
}
