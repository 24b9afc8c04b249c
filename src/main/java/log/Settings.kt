/*
 * Holds the log and upload switches. Both stay false until init copies them from a Builder, and
 * only init can change them later.
 */
package log

import android.content.Context

/**
 * Whether the app writes its logs and uploads them.
 */
object Settings {
    var enableLog = false
        private set
    var enableUpload = false
        private set

    @JvmStatic
    fun init(builder: Builder) {
        enableLog = builder.enableLog
        enableUpload = builder.enableUpload
    }

    class Builder(val context: Context) {
        var enableLog = false
            private set
        var enableUpload = false
            private set

        fun setEnableLog(enable: Boolean) = apply { enableLog = enable }

        fun setEnableUpload(enable: Boolean) = apply { enableUpload = enable }
    }
}
