package app.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One shared thread pool for work off the main thread.
 */
object BackgroundExecutor {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
