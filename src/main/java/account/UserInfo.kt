package account

/**
 * The signed-in user as the backend describes it (userInfo, and the login reply, which adds
 * token and newUser). code is the area code without "+".
 */
data class UserInfo(
    val userId: String? = null,
    val phone: String? = null,
    val areaCode: String? = null,
    val code: String? = null,
    val isoCountry: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val email: String? = null,
    val token: String? = null,
    val newUser: Boolean? = null,
)
