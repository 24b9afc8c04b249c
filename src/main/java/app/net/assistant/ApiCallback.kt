package app.net.assistant

import adapter.CallbackAdapter.Companion.NETWORK_ERROR
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * An ApiListener whose success hands on the reply's "data" read with Gson into T, the type
 * argument the subclass gives. A reply whose data does not read as T is a failure with
 * [NETWORK_ERROR], as a network error is.
 */
abstract class ApiCallback<out T> : ApiListener {

    abstract fun onSuccess(json: JSONObject?, data: @UnsafeVariance T?)

    override fun onStart() {}

    override fun onFailure(code: Int, msg: String?) {}

    override fun onSuccess(msg: String?, data: JSONObject?) {
        val parsed: T? = try {
            parse(data?.opt("data"))
        } catch (e: RuntimeException) {
            return onFailure(NETWORK_ERROR, e.message)
        }
        onSuccess(data, parsed)
    }

    private fun parse(raw: Any?): T? {
        if (raw == null || raw == JSONObject.NULL) return null
        val text = if (raw is String) JSONObject.quote(raw) else raw.toString()
        return Gson().fromJson<T>(text, dataType())
    }

    private fun dataType(): Type {
        var type: Class<*> = javaClass
        while (type.superclass != ApiCallback::class.java) type = type.superclass
        return (type.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }
}
