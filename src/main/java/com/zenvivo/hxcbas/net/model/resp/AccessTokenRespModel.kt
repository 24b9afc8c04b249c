/*
 * Gson shape of the token reply; BaseRespModel supplies code and msg, and data holds the token
 * fields.
 */
package com.zenvivo.hxcbas.net.model.resp

import com.google.gson.annotations.SerializedName

/**
 * 接口返回参数
 */
class AccessTokenRespModel: BaseRespModel() {

    /**
     * Null when the reply has no data object.
     */
    var data: AccessTokenData? = null

    class AccessTokenData{
        var token = ""

        @SerializedName("produce_id")
        var produceId = ""

        var sign = ""

        @SerializedName("config_version")
        var configVersion = ""
    }
}
