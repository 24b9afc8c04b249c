/*
 * Backs a list view with the log overlay's lines: append and clear change the list and notify the
 * view, and getView shows each line in a TextView.
 */
package adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The log overlay's lines, each shown in its own coloured text.
 */
class LogAdapter(private val context: Context) : BaseAdapter() {
    /**
     * CharSequence keeps any styling spans, which the TextView shows.
     */
    private val lines = mutableListOf<CharSequence>()

    fun append(line: CharSequence) {
        lines.add(line)
        notifyDataSetChanged()
    }

    fun clear() {
        lines.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = lines.size

    override fun getItem(position: Int): CharSequence = lines[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled TextView; any other kind of view is replaced by a new one.
        val view = convertView as? TextView ?: TextView(context)
        view.text = lines[position]
        return view
    }
}
