package com.zenvivo.tellus.view.base

import androidx.viewbinding.ViewBinding

/**
 * A page whose whole window is its view binding (no base title bar).
 */
abstract class BaseBindingActivity<VB : ViewBinding> : BaseActivity() {
    abstract fun inflateBinding(): VB

    override fun setupContentView() {
        setContentView(inflateBinding().root)
    }
}
