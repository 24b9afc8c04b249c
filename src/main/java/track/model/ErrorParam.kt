/*
 * An error payload that carries a message and reports type 4.
 */
package track.model

class ErrorParam(val message:String,code:Int):BaseParam(code) {
    override fun getType(): Int {
        return 4
    }
}
