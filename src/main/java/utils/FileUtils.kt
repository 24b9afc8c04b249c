package utils

import android.content.Context
import com.google.gson.Gson
import java.io.File

object FileUtils {
    /** Saves the list as JSON in the app's files folder under the name. */
    @JvmStatic
    fun writeToFile(context: Context?, list: List<*>?, name: String) {
        File((context ?: AppUtils.getContext()).filesDir, name).writeText(Gson().toJson(list))
    }
}
