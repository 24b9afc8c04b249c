package callback

import java.io.File

/**
 * Progress and result of a file transfer, on the main thread.
 */
interface RequestCallback {
    fun onStart()

    fun onProgress(progress: Int)

    fun onSuccess(file: File)

    fun onFailure(statusCode: Int, error: String?, exceptions: Throwable?)

    fun onCancel()
}
