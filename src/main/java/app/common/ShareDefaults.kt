package app.common

import io.aigaia.call.R
import utils.AppUtils

/**
 * Title and text of a share that brings none of its own.
 */
object ShareDefaults {
    @JvmStatic
    fun defaultTitle(): String = AppUtils.getContext().getString(R.string.share_default_title)

    @JvmStatic
    fun defaultContent(): String = AppUtils.getContext().getString(R.string.share_default_content)
}
