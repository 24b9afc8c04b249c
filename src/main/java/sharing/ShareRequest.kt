package sharing

import android.graphics.Bitmap

/**
 * What a share button sends: mode is a ShareMode ordinal, platform a constant of WechatShare or
 * QqZoneShare.
 */
class ShareRequest {
    var link: String? = null
    var title: String? = null
    var content: String? = null
    var bitmap: Bitmap? = null
    var mode: Int = ShareMode.WEB_URL.ordinal
    var platform: Int = WechatShare.SESSION
}
