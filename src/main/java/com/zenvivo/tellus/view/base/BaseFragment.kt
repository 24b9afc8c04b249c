/*
 * onCreateView hands off to createContentView, and onViewCreated then calls loadData. As a result,
 * loadData runs every time the fragment's view is created, including when the view is rebuilt
 * after a return from the back stack.
 */
package com.zenvivo.tellus.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that builds its view in createContentView and then loads its data.
 */
abstract class BaseFragment : Fragment() {
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Empty by default; it is called after each new view is created.
     */
    open fun loadData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createContentView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }
}
