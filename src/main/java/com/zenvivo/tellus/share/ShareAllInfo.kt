/*
 * Serializable holder of what to share, passed to ShareDialog through its arguments;
 * shareActionType 1 switches the dialog into picture sharing.
 */
package com.zenvivo.tellus.share

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ShareAllInfo(
    var shareActionType: Int? = 0,
    var shareType: Int? = 0,
    var mainImageUrl: String? = null,
    var shouldAddQrCode: Boolean? = true,
    var url: String? = null,
    var logoImageUrl: String? = null,
    var title: String? = null,
    var content: String? = null,
    var vipChangeDays: Int? = null
) : Serializable
