package utils

import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun show(text: String) {
        Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
