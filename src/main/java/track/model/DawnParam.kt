package track.model

class DawnParam(code: Int, val dawnId: String, val dawnValue: String) : BaseParam(code) {
    override fun getType(): Int {
        return 5
    }
}
