/*
 * Shared reply status that every response model extends; a code of 0 counts as success.
 */
package com.zenvivo.hxcbas.net.model.resp

/**
 * 接口返回参数
 */
open class BaseRespModel {
    var code: Int = 0
    var msg = ""

    fun isSuccess(): Boolean {
        return code == 0
    }
}
