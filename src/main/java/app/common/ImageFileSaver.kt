package app.common

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageFileSaver {
    /**
     * Writes the bitmap to file as PNG; false when there is no bitmap or the write fails.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File): Boolean {
        bitmap ?: return false
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            false
        }
    }
}
