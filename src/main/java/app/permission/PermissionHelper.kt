/*
 * Wraps XXPermissions so a caller passes a context and permission names and gets back one Boolean.
 * A null context or an empty array answers false at once; otherwise the request runs unchecked,
 * and PermissionCallback turns the denial or grant into the callback's result.
 */
package app.permission

import android.content.Context
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionHelper {

    fun requestPermissions(context: Context?, permissions: Array<String>, callback: ((Boolean) -> Unit)?) {
        if (context == null || permissions.isEmpty()) {
            callback?.invoke(false)
            return
        }
        XXPermissions.with(context)
            .permission(permissions)
            .unchecked()
            .request(PermissionCallback(callback,context))
    }

    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean {
        return context != null && permissions.isNotEmpty() && XXPermissions.isGranted(context, permissions)
    }

    private class PermissionCallback(private val callback: ((Boolean) -> Unit)?,private val context: Context) :
        OnPermissionCallback {
        /**
         * On permanent denial the user is sent to the permission settings screen, and the callback
         * is not invoked.
         */
        override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
            if (doNotAskAgain) {
                XXPermissions.startPermissionActivity(context,permissions)

            }else{
                callback?.invoke(false)
            }
        }

        override fun onGranted(permissions: List<String>, allGranted: Boolean) {
            callback?.invoke(allGranted)
        }
    }

}
