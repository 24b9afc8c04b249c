package v8

import utils.ToastUtil

/** Shows this string resource as a toast. */
fun Int.showToast() = ToastUtil.show(this)
