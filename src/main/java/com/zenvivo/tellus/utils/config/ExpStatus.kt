package com.zenvivo.tellus.utils.config

/**
 * The scheme of an experiment that this user falls into.
 */
class ExpStatus(val expId: String? = null, val schemeId: String? = null)
