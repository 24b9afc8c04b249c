package model

import java.io.Serializable

/**
 * A push the user tapped: its "hicall…" link, if any, and its text.
 */
class PushInfoModel : Serializable {
    var hicallData: String? = null
    var content: String? = null
}
