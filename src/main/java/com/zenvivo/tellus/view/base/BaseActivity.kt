/*
 * onCreate builds the content first: by default activity_base, with the page layout inflated into
 * its content frame. It then wires the back button and runs the hooks, so a page's own views exist
 * by initView. EventBus registration comes after loadData and is undone in onDestroy. Most helpers
 * look views up by id in activity_base and do nothing when the layout lacks them; showStatus's
 * text and reload views are the exception.
 */
package com.zenvivo.tellus.view.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import io.aigaia.call.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import systembar.SystemBarUtil
import utils.ToastUtil

/**
 * Hosts a title bar, a loading bar, a status view (empty or error) and the page's own layout.
 * onCreate runs the hooks in order: initIntent, initView, initData, bindData, loadData. A page
 * with @Subscribe methods is registered with EventBus while it lives.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Uses the runtime subclass's simple name, so each page logs under its own name.
     */
    protected val logTag: String = javaClass.simpleName

    /**
     * 0 names no layout; a page that keeps the default setupContentView overrides this.
     */
    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentView()
        // The lookup is nullable, so a page without the base title bar still works; setBackAction
        // later replaces this listener.
        findViewById<View?>(R.id.iv_title_back)?.setOnClickListener { onBackPressed() }
        initSystemBar()
        initIntent()
        initView()
        initData()
        bindData()
        loadData()
        // Reflection over the public methods, inherited ones included, finds @Subscribe handlers.
        // EventBus throws when it registers an object without any, so this check must come before
        // register.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBus.getDefault().register(this)
        }
    }

    protected open fun setupContentView() {
        setContentView(R.layout.activity_base)
        // attachToRoot true places the page layout inside fl_base_content directly.
        layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.fl_base_content), true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first time the page shows.
        reportPageView()
    }

    override fun onDestroy() {
        // The isRegistered guard is needed because only pages with @Subscribe methods were
        // registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    open fun initIntent() {}
    open fun initView() {}
    open fun initData() {}
    open fun bindData() {}
    open fun loadData() {}
    open fun reportPageView() {}

    /**
     * 1 gives a transparent status bar with dark icons; 0 leaves the theme's status bar.
     */
    open fun getStatusBarMode(): Int = 0

    fun initSystemBar() {
        // Any mode other than 1 leaves the status bar as the theme sets it.
        if (getStatusBarMode() == 1) SystemBarUtil.applyStatusBarStyle(this)
    }

    fun setActionBarTitle(title: CharSequence?) {
        findViewById<TextView?>(R.id.tv_title)?.text = title
    }

    fun setActionBarTitle(@StringRes title: Int) = setActionBarTitle(getString(title))

    fun setBackAction(action: () -> Unit) {
        // Replaces the default onBackPressed listener set in onCreate.
        findViewById<View?>(R.id.iv_title_back)?.setOnClickListener { action() }
    }

    fun setCloseAction(action: () -> Unit) {
        findViewById<View?>(R.id.iv_title_close)?.apply {
            // The close button becomes visible only once an action is given.
            visibility = View.VISIBLE
            setOnClickListener { action() }
        }
    }

    fun hideTitleBar() {
        findViewById<View?>(R.id.title_bar)?.visibility = View.GONE
    }

    /**
     * Applies to whichever activity is passed, not necessarily this one.
     */
    fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
        activity.window.statusBarColor = color
    }

    fun setLoading(loading: Boolean) {
        findViewById<View?>(R.id.pb_base_loading)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun showContent() {
        findViewById<View?>(R.id.ll_base_status)?.visibility = View.GONE
    }

    /**
     * Status 0 is empty and 2 is an error; a reload action adds a reload button.
     */
    fun showStatus(status: Int, reloadAction: (() -> Unit)? = null) {
        // Without the status container nothing happens; when it exists, the text and reload views
        // must exist too.
        val statusView = findViewById<View?>(R.id.ll_base_status) ?: return
        statusView.visibility = View.VISIBLE
        // Any status other than 2, such as 0 or 1, shows the empty text.
        findViewById<TextView>(R.id.tv_base_status).setText(
            if (status == 2) R.string.base_status_error else R.string.base_status_empty
        )
        findViewById<View>(R.id.tv_base_reload).apply {
            visibility = if (reloadAction != null) View.VISIBLE else View.GONE
            // The listener is set even when the button is hidden; with a null action a tap does
            // nothing.
            setOnClickListener { reloadAction?.invoke() }
        }
    }

    fun applyFullScreen() {
        // Sticky immersive mode lets the bars reappear briefly on a swipe and then hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun showToast(text: String) = ToastUtil.show(text)
}
