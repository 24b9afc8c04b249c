package result

import android.app.Activity
import android.content.Intent

/**
 * Takes an activity result that a page registered for its request code.
 */
interface ActivityResultHandler {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
