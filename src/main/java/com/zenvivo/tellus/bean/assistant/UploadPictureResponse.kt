package com.zenvivo.tellus.bean.assistant

/**
 * Where an uploaded picture can now be fetched.
 */
class UploadPictureResponse(val url: String? = null)
