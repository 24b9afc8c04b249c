package app.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads a picture by its address (http(s) or a file path) and waits for it; null when it can't.
 */
object ImageLoader {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun loadBitmap(url: String?): Bitmap? {
        if (url.isNullOrEmpty()) return null
        return try {
            // Off the calling thread, which may be the main one.
            executor.submit<Bitmap?> {
                if (url.startsWith("http")) URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                else BitmapFactory.decodeFile(url)
            }.get()
        } catch (e: Exception) {
            null
        }
    }
}
