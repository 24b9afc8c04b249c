package com.zenvivo.tellus.bean

/**
 * A page of feedback forms.
 */
class FeedBackBean(val list: List<FeedBackDTO>? = null)
