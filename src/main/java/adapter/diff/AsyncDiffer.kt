/*
 * Holds what a list differ for a BaseQuickAdapter needs: a callback that forwards list updates to
 * the adapter, the main-thread executor chosen from the config, and a thread-safe listener list.
 * When the config gives no main-thread executor, commands are posted through the main Looper's
 * Handler.
 */
package adapter.diff

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.ListUpdateCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.diff.BrvahListUpdateCallback
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

internal class AsyncDiffer<T>(
    private val adapter: BaseQuickAdapter<T,*>,
    private val config: DiffConfig<T>
) {
    private val listUpdateCallback: ListUpdateCallback = BrvahListUpdateCallback(adapter)

    private val defaultMainThreadExecutor: Executor = MainThreadExecutor()
    private var mainThreadExecutor: Executor = config.mainThreadExecutor ?: defaultMainThreadExecutor
    private val listeners: MutableList<Any> = CopyOnWriteArrayList()


    private class MainThreadExecutor : Executor {
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainHandler.post(command)
        }
    }

}
