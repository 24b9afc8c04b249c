package track.action

enum class ActionType(private val type: Int) {
    CLICK(1),
    PAGE_VIEW(2);

    fun getType(): Int = type
}
