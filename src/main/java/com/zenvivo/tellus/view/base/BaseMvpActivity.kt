package com.zenvivo.tellus.view.base

import android.os.Bundle
import presenter.BasePresenter

/**
 * A page with a presenter; V is the page itself, attached to the presenter while it lives.
 */
abstract class BaseMvpActivity<V, P : BasePresenter<V>> : BaseActivity() {
    var presenter: P? = null
        private set

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter().also { it.attachView(this as V) }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }
}
