package utils

/** Shows this string resource as a toast. */
fun Int.showToast() = ToastUtil.show(this)
