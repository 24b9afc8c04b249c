package com.zenvivo.tellus.view.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.net.assistant.ApiListener
import io.aigaia.call.R
import org.json.JSONArray
import org.json.JSONObject
import utils.ToastUtil

/**
 * Adds a list_item_screens_row with a title and an optional action text to this list.
 */
internal fun ViewGroup.addRow(title: CharSequence?, action: CharSequence?, onClick: (() -> Unit)?) {
    val row = LayoutInflater.from(context).inflate(R.layout.list_item_screens_row, this, false)
    row.findViewById<TextView>(R.id.tv_row_title).text = title
    row.findViewById<TextView>(R.id.tv_row_action).apply {
        text = action
        visibility = if (action.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    onClick?.let { click -> row.setOnClickListener { click() } }
    addView(row)
}

/**
 * The rows of a reply's "data": the array itself, or the "list" array of an object.
 */
internal fun JSONObject?.dataRows(): List<JSONObject> {
    val data = this?.opt("data")
    val array = data as? JSONArray ?: (data as? JSONObject)?.optJSONArray("list") ?: return emptyList()
    return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
}

/**
 * A reply callback that hands on the whole reply and shows a failure's message.
 */
internal fun replyCallback(onSuccess: (JSONObject?) -> Unit): ApiListener = object : ApiListener {
    override fun onStart() {}

    override fun onSuccess(msg: String?, data: JSONObject?) = onSuccess(data)

    override fun onFailure(code: Int, msg: String?) {
        msg?.let { ToastUtil.show(it) }
    }
}
