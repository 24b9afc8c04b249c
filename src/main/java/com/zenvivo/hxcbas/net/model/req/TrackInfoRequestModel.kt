package com.zenvivo.hxcbas.net.model.req

import com.google.gson.annotations.SerializedName

/**
 * 请求参数
 */
data class TrackInfoRequestModel(
    @SerializedName("msg_encrypt")
    val msgEncrypt: String,
    val token: String?,
    @SerializedName("produce_id")
    val produceId: String?,
    @SerializedName("queue_id")
    val queueId: Int,
    val sign: String?,
    @SerializedName("send_time")
    val sendTime: Long,
)
