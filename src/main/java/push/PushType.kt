package push

/**
 * The push services a token can come from; value is what the backend receives.
 */
enum class PushType(val value: Int) {
    FireBase(1)
}
