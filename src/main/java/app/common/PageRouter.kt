package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Opens the system picture picker; the type set before is the request code its result comes back
 * with.
 */
object PageRouter {
    private var type = 0

    @JvmStatic
    fun setType(type: Int) {
        this.type = type
    }

    @JvmStatic
    fun open(context: Context) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        if (context is Activity) {
            context.startActivityForResult(intent, type)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
