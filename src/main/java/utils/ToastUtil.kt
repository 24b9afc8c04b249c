package utils

import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtil {
    @JvmStatic
    fun show(text: CharSequence?) {
        Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(@StringRes id: Int) = show(AppUtils.getContext().getString(id))

    @JvmStatic
    fun showToast(text: CharSequence?) = show(text)

    @JvmStatic
    fun showToast(@StringRes id: Int) = show(id)

    @JvmStatic
    fun showToastRes(@StringRes id: Int) = show(id)
}
