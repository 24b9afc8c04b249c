package com.zenvivo.hxcbas.net.model.req

import com.google.gson.annotations.SerializedName

/**
 * One tracked event as it is queued and reported.
 */
data class TrackInfoDetailModel(
    @SerializedName("app_id")
    val appId: String,
    val timestamp: Long,
    @SerializedName("o_id")
    val oId: String,
    val type: Int,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("device_udid")
    val deviceUdid: String,
    val os: String,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("sdk_version")
    val sdkVersion: String,
    val params: Map<String, Any>,
    @SerializedName("trace_id")
    val traceId: String,
    @SerializedName("session_id")
    val sessionId: String,
)
