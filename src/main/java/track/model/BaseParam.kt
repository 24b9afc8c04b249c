/*
 * Base for tracking payloads: a code plus a subclass-defined numeric type.
 */
package track.model

abstract class BaseParam(val code:Int) {

    fun getTimestamp():Long = System.currentTimeMillis()

    open fun isReportable():Boolean = false

    abstract fun getType():Int

    companion object{

    }
}
