package com.zenvivo.tellus.bean

/**
 * A country the app serves: abbreviation "GB", code "44" and name; image is its flag.
 */
class CountryCode(
    val abbreviation: String = "",
    val code: String? = null,
    val name: String? = null,
    var image: String? = null,
    var nameInPinyin: String? = null,
)
