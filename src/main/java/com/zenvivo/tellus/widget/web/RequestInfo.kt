package com.zenvivo.tellus.widget.web

/**
 * A url load with headers, handed to the main thread.
 */
class RequestInfo(val url: String, val headers: MutableMap<String, String>?)
