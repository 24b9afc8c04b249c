/*
 * Wraps a permission library's request so its result reaches a Kotlin lambda. The context must be
 * a FragmentActivity, and a toast with the title and content shows only while some permission is
 * still missing. requestPermission and requestPermissions only forward to request, and
 * storagePermission picks the gallery permission by SDK level.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.hexin.permission.requester.PermissionCallBack
import com.hexin.permission.requester.PermissionResult
import com.hexin.permission.requester.PermissionUtils
import utils.ToastUtil

/**
 * Asks for runtime permissions, telling the user what they are for while the system asks.
 */
object PermissionRequester {

    @JvmStatic
    fun request(
        context: Context?,
        callback: (PermissionResult) -> Unit,
        title: String,
        content: String,
        vararg permissions: String
    ) {
        // Any other context, null included, returns without asking and without calling callback.
        val activity = context as? FragmentActivity ?: return
        val utils = PermissionUtils.of().permissions(*permissions)
        // When all permissions are already held, the toast is skipped, but the request below still
        // goes out.
        if (!PermissionHelper.hasPermissions(activity, arrayOf(*permissions))) {
            ToastUtil.show("$title\n$content")
        }
        utils.request(activity, object : PermissionCallBack {
            override fun onResult(permissionResult: PermissionResult) = callback(permissionResult)

            // An exception from the library ends the request without calling callback.
            override fun onException(exception: Exception) {}
        })
    }

    @JvmStatic
    fun requestPermission(
        context: Context?, callback: (PermissionResult) -> Unit, title: String, content: String, vararg permissions: String
    ) = request(context, callback, title, content, *permissions)

    @JvmStatic
    fun requestPermissions(
        context: Context?, callback: (PermissionResult) -> Unit, title: String, content: String, vararg permissions: String
    ) = request(context, callback, title, content, *permissions)

    /**
     * The permission that saving an image to the gallery needs on this Android version.
     */
    @JvmStatic
    fun storagePermission(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.WRITE_EXTERNAL_STORAGE
}
