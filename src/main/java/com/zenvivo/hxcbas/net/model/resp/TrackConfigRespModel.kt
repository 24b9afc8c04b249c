/*
 * Gson shape of the tracking-config reply, adding a data object to BaseRespModel's code and msg.
 */
package com.zenvivo.hxcbas.net.model.resp

import com.google.gson.annotations.SerializedName

/**
 * 接口返回参数
 */
class TrackConfigRespModel: BaseRespModel() {
    var data: TrackConfigData? = null

    class TrackConfigData{
        var ak = ""

        /**
         * Stays 20 when the reply omits batch_size, because Gson only overwrites fields present in
         * the JSON.
         */
        @SerializedName("batch_size")
        var batchSize = 20

        @SerializedName("buffer_s")
        var bufferS = 10

        @SerializedName("config_version")
        var configVersion = ""
    }
}
