package com.zenvivo.tellus.bean

/**
 * One onboarding page: its picture, title and text.
 */
class BannerDataBean(val imageRes: Int, val titleRes: Int, val contentRes: Int)
