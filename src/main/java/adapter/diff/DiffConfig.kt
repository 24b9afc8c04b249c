/*
 * Bundles the executors and the item callback a differ uses. When no background executor is set,
 * the nested Builder fills one in, reusing a single two-thread pool shared by every Builder in the
 * process.
 */
package adapter.diff

import androidx.recyclerview.widget.DiffUtil
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DiffConfig<T>(
    val mainThreadExecutor: Executor?,
    private val backgroundThreadExecutor: Executor,
    val diffCallback: DiffUtil.ItemCallback<T>
) {

    class Builder<T>(
        private val mDiffCallback: DiffUtil.ItemCallback<T>,
    ) {
        private var mainThreadExecutor: Executor? = null
        private var backgroundThreadExecutor: Executor? = null

        companion object {
            private val lock = Any()
            private var sharedExecutor: Executor? = null
        }

        fun build(): DiffConfig<T> {
            if (backgroundThreadExecutor == null) {
                // The lock makes concurrent builds create at most one shared pool, and later
                // builds reuse it.
                synchronized(lock) {
                    sharedExecutor ?: Executors.newFixedThreadPool(2).also { sharedExecutor = it }
                }
                backgroundThreadExecutor = sharedExecutor
            }
            return DiffConfig(mainThreadExecutor, backgroundThreadExecutor!!, mDiffCallback)
        }

    }
}
