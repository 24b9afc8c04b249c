package com.zenvivo.tellus.bean.share

/**
 * What a share of the app says and links to.
 */
class ShareInfo(
    val title: String? = null,
    val content: String? = null,
    val mainImageUrl: String? = null,
    val url: String? = null,
)
