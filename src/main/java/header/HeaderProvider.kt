package header

import request.HttpRequest
import service.ServiceLocator

/**
 * The headers of the registered HttpRequest, none when it is not registered.
 */
object HeaderProvider {
    @JvmStatic
    fun defaultHeaders(): Map<String, String> =
        ServiceLocator.get().getService(HttpRequest::class.java)?.getHeaders().orEmpty()

    @JvmStatic
    fun queryHeaders(): Map<String, String> = defaultHeaders()
}
