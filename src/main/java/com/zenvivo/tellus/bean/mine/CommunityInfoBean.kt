package com.zenvivo.tellus.bean.mine

/**
 * How to join a community group: its key and number (or link).
 */
class CommunityInfoBean(val key: String? = null, val number: String? = null) {
    override fun toString() = "CommunityInfoBean(key=$key, number=$number)"
}
