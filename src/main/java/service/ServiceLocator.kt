/*
 * Holds one process-wide map from a class to its service; registering a class again replaces the
 * earlier service.
 */
package service

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import utils.AppUtils

/**
 * Shared services by type, registered at app start.
 */
class ServiceLocator private constructor() {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    /**
     * Class.cast passes null through, so an unregistered type yields null rather than an
     * exception.
     */
    fun <T> getService(type: Class<T>): T? = type.cast(services[type])

    companion object {
        private val instance = ServiceLocator()

        @JvmStatic
        fun get() = instance

        @JvmStatic
        fun getContext(): Context = AppUtils.getContext()
    }
}
