package track.cache

class ParamCache(private val appId: String, private val source: String) {
    fun getAppId(): String = appId

    fun getSource(): String = source
}
