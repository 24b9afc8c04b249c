package app.common

import java.security.MessageDigest

object SignHelper {
    /** The SHA-256 digest of the text, as lower-case hex. */
    @JvmStatic
    fun sign(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
