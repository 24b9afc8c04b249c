/*
 * An id and value pair, serialized under the keys dawn_id and dawn_value.
 */
package com.zenvivo.hxcbas.net.model.req

import com.google.gson.annotations.SerializedName

data class DawnInfoDetailModel(
    @SerializedName("dawn_id")
    val dawnId: String,
    @SerializedName("dawn_value")
    val dawnValue: String,
)
