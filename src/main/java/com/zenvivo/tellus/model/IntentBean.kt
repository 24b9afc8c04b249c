package com.zenvivo.tellus.model

/**
 * A call intent the user can be notified about, per notice type; intentType 1 is one the user
 * added.
 */
class IntentBean(val intent: String, val intentType: Int, val noticeType: Int, val extra: String = "")
