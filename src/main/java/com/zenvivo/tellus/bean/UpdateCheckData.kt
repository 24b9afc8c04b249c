package com.zenvivo.tellus.bean

/**
 * The newest version of the app and whether this one must or may update to it.
 */
class UpdateCheckData(
    val forceUpdate: Boolean? = null,
    val latestVersion: String? = null,
    val latestFlag: Boolean? = null,
    val releaseNotes: String? = null,
    val downloadUrl: String? = null,
    val state: Int? = null,
)
