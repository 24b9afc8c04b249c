/*
 * Shows a bottom-anchored sheet with the event text and formatted time. Saving trims the text,
 * takes the id of the first calendar row and inserts an hour-long event there. On success onSaved
 * runs and the dialog closes. On any failure a retry-later toast shows and the dialog stays open,
 * so the user can try again.
 */
package calendar

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.provider.CalendarContract
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StyleRes
import app.common.DateUtils
import io.aigaia.call.R
import utils.ToastUtil
import java.util.TimeZone

/**
 * Adds an event to the phone's first calendar: the text as typed (content to start) at time (now
 * when there is none), for an hour. onSaved gets the text and the time.
 */
class CalendarDialog(
    time: Long?,
    private val content: String,
    context: Context,
    @StyleRes theme: Int,
    private val onSaved: (String, Long) -> Unit
) : Dialog(context, theme) {

    /**
     * Fixed when the dialog is built, so the shown time, the stored event and onSaved all get the
     * same value, however long the dialog stays open.
     */
    private val eventTime = time ?: System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_calendar)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val input = findViewById<EditText>(R.id.calendar_content)
        input.setText(content)
        findViewById<TextView>(R.id.calendar_time).text = DateUtils.formatTime(eventTime, DateUtils.DEFAULT_FORMAT)
        findViewById<View>(R.id.calendar_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.calendar_save).setOnClickListener {
            val text = input.text.toString().trim()
            if (insertEvent(text)) {
                onSaved(text, eventTime)
                dismiss()
            } else {
                ToastUtil.show(R.string.error_try_again_later)
            }
        }
    }

    private fun insertEvent(title: String): Boolean = try {
        // The first row the provider returns is used; a device with no calendars gives null, so
        // nothing is inserted and the save fails.
        val calendarId = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null
        )?.use { if (it.moveToFirst()) it.getLong(0) else null }
        calendarId != null && context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DTSTART, eventTime)
            // The end is start plus 3,600,000 ms; e.g. a start of 1,000,000 gives an end of
            // 4,600,000.
            put(CalendarContract.Events.DTEND, eventTime + 60 * 60 * 1000L)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }) != null
    } catch (e: Exception) {
        // Any exception, such as a SecurityException when calendar permission is missing, reports
        // failure instead of crashing.
        false
    }
}
