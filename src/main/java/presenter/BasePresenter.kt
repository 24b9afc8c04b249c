package presenter

/**
 * Holds its page while the page lives, so results reach a view that still exists.
 */
open class BasePresenter<V> {
    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}
