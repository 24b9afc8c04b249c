package modules

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import http.HttpClient
import request.HttpRequest
import service.ServiceLocator

/**
 * Registers the app's shared services: the transport and the headers every backend request carries;
 * and starts Fresco, which the image views of the share dialog need.
 */
object ModuleLoader {
    @JvmStatic
    fun load(application: Application) {
        ServiceLocator.get().register(HttpClient::class.java, HttpClient.getInstance())
        ServiceLocator.get().register(HttpRequest::class.java, HttpRequest())
        Fresco.initialize(application)
    }
}
