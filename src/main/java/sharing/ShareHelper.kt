package sharing

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.zenvivo.tellus.share.ShareAllInfo
import com.zenvivo.tellus.share.ShareDialog

object ShareHelper {
    /**
     * Opens the share sheet for info; needs a FragmentActivity to host it.
     */
    @JvmStatic
    fun share(context: Context, info: ShareAllInfo) {
        val activity = context as? FragmentActivity ?: return
        ShareDialog.newInstance(null, null, null, info).show(activity.supportFragmentManager, "ShareDialog")
    }
}
