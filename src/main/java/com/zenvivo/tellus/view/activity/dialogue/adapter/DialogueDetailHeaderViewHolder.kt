/*
 * Fills the header row of a dialogue detail list from a DialogueRecordItemModel: a quoted summary,
 * the start time, an add-contact row and an add-calendar button. Tapping the calendar button
 * builds a CalendarDialog and shows it only once calendar permissions are granted. If they are
 * always denied, an alert offers the settings page, and a full grant there shows the same dialog.
 * Saving through the dialog calls the caller's onSaveCalendar, then greys the button and stops its
 * clicks. bind paints that same look whenever model.eventUsed is true.
 */
package com.zenvivo.tellus.view.activity.dialogue.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.hexin.permission.requester.PermissionCallBack
import com.hexin.permission.requester.PermissionResult
import com.hexin.permission.requester.PermissionUtils
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import com.zenvivo.tellus.widget.HCTextView
import app.common.DateUtils
import app.common.ResourceUtils
import app.common.bindClick
import app.config.ConfigUtils
import app.permission.Permission
import app.permission.PermissionRequester
import io.aigaia.call.R
import utils.AppUtils
import calendar.CalendarDialog

class DialogueDetailHeaderViewHolder constructor(parent: ViewGroup) :
    DialogueDetailAdapter.AbsDialogueDetailViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_dialogue_detail_header,
            parent,
            false
        )
    ) {
    /**
     * Each view is found from itemView on first access and kept, so each lookup runs at most once
     * per holder.
     */
    private val clSummary: ConstraintLayout by lazy {
        itemView.findViewById(R.id.cl_dialogue_detail_summary)
    }
    private val summaryValue: TextView by lazy {
        itemView.findViewById(R.id.tv_dialogue_detail_summary_value)
    }
    private val startTime: TextView by lazy {
        itemView.findViewById(R.id.tv_dialogue_detail_start_time)
    }
    private val topTips: TextView by lazy {
        itemView.findViewById(R.id.top_tips)
    }
    private val addCalendar: View by lazy {
        itemView.findViewById(R.id.add_calendar)
    }
    private val addCalendarLeft: ImageView by lazy {
        itemView.findViewById(R.id.add_calendar_left)
    }
    private val addCalendarRight: ImageView by lazy {
        itemView.findViewById(R.id.add_calendar_right)
    }
    private val addCalendarImage: ImageView by lazy {
        itemView.findViewById(R.id.add_calendar_image)
    }
    private val addCalendarText: TextView by lazy {
        itemView.findViewById(R.id.add_calendar_text)
    }
    private val addContact: View by lazy {
        itemView.findViewById(R.id.add_contact)
    }
    private val addContactText: HCTextView by lazy {
        itemView.findViewById(R.id.add_contact_text)
    }
    private val addContactDivider: View by lazy {
        itemView.findViewById(R.id.add_contact_divider)
    }
    private val notContactYet: HCTextView by lazy {
        itemView.findViewById(R.id.not_contact_yet)
    }

    /**
     * Shows an alert that explains the calendar permission. Its positive action opens the settings
     * page for write and read calendar permissions, and the negative action only dismisses it.
     * itemView's context must be a FragmentActivity, because it is cast to reach the fragment
     * manager.
     */
    private fun showCalendarPermissionDialog(calendarDialog: CalendarDialog) = CommonAlertDialog
        .newInstance(
            itemView.context.getString(R.string.calendar_permission_title),
            itemView.context.getString(R.string.calendar_permission_content),
            ResourceUtils.getStringWithContext(R.string.mine_notification_go),
            ResourceUtils.getStringWithContext(R.string.app_cancel)
        ).apply {
            setListeners({
                // Any exception from the settings request is caught and dropped, so the alert
                // simply does nothing further.
                try {
                    PermissionUtils.of()
                        .permissions("android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR")
                        .jumpSettingPage(activity as FragmentActivity, object : PermissionCallBack {
                            override fun onResult(permissionResult: PermissionResult) {
                                // Both permissions must be granted to open the calendar dialog. A
                                // partial grant leaves it closed.
                                if (permissionResult.isAllGranted) {
                                    calendarDialog.show()
                                }
                            }

                            override fun onException(exception: Exception) {
                            }
                        })
                } catch (ignored: Exception) {
                }
            }, {
                dismiss()
            })
        }
        .let {
            (itemView.context as FragmentActivity).supportFragmentManager
                .let { fm ->
                    it.show(fm, "CallPermissionDialog")
                }
        }

    /**
     * onSaveCalendar receives the text and time the user saves in the calendar dialog.
     * onAddContact fires on a tap of the add-contact row. canAddContact gates whether that row can
     * appear at all.
     */
    @SuppressLint("SetTextI18n")
    fun bind(
        model: DialogueRecordItemModel,
        onSaveCalendar: (text: String, eventTime: Long) -> Unit,
        onAddContact: () -> Unit,
        canAddContact: Boolean
    ) {

        // A null or empty summary hides the whole summary block. Otherwise the text is wrapped in
        // double quotes, so hello becomes "hello".
        model.summarize.takeIf { !it.isNullOrEmpty() }?.let {
            clSummary.visibility = View.VISIBLE
            summaryValue.text = "\"" + model.summarize + "\""
        } ?: kotlin.run {
            clSummary.visibility = View.GONE
        }
        // A null parsed name becomes an empty string, so the text is set even when the row ends up
        // hidden.
        val format = ResourceUtils.getStringWithContext(R.string.add_contact_string)
        addContactText.text = String.format(format, model.parseContactName ?: "")
        // The add-contact row and its divider show only when a contact can be added and a name was
        // parsed.
        val isShowAddContact = canAddContact && !model.parseContactName.isNullOrEmpty()
        this.addContact.visibility = if (isShowAddContact) View.VISIBLE else View.GONE
        addContactDivider.visibility = if (isShowAddContact) View.VISIBLE else View.GONE
        // The text is the name, a space, then the label. A null name leaves the label with a
        // leading space.
        notContactYet.text = "${model.parseContactName ?: ""} ${
            ResourceUtils.getStringWithContext(
                R.string.add_contact_text
            )
        }"

        // The dialog takes the model's parsed event time and content, with null content becoming
        // an empty string. Permissions are requested before it is shown.
        addCalendar.bindClick {
            val eventTime = model.parseEventTime
            val eventContent = model.parseEventContent ?: ""
            CalendarDialog(
                eventTime,
                eventContent,
                itemView.context,
                R.style.InputDialogThemePan
            ) { text, time ->
                onSaveCalendar(text, time)
                // After a save, the button takes the added look and stops accepting clicks, as in
                // the eventUsed branch below, but the side images stay unchanged.
                addCalendarImage.setImageResource(R.mipmap.added)
                addCalendarText.setTextColor(
                    ResourceUtils.getColorWithContext(R.color.color_black_alpha_25)
                )
                addCalendar.background = ResourceUtils.getDrawable(R.drawable.added_calendar_bg)
                addCalendar.isClickable = false
            }.apply {
                PermissionRequester.requestPermissions(itemView.context, { result ->
                    when {
                        // When both permissions are granted, the dialog opens. When all are always
                        // denied, the settings alert is shown instead. Any other result does
                        // nothing.
                        result.isAllGranted -> {
                            show()
                        }
                        result.isAllAlwaysDenied -> {
                            showCalendarPermissionDialog(this)
                        }
                    }
                }, AppUtils.getContext().getString(R.string.calendar_permission_title),
                    AppUtils.getContext().getString(R.string.calendar_permission_content),
                    Permission.WRITE_CALENDAR, Permission.READ_CALENDAR
                )
            }
            // The lambda ends with Unit, so its value is not the CalendarDialog returned by apply.
            Unit
        }
        addContact.bindClick {
            onAddContact.invoke()
        }

        (model.parseEventContent.takeIf { !it.isNullOrEmpty() }
            ?.run { !model.isCallOut }
            ?: false)
            .run {
                // The value is true only when the parsed event content is non-empty and isCallOut
                // is false. Null or empty content yields false and hides the button and both side
                // images.
                addCalendar.visibility = if (this) View.VISIBLE else View.GONE
                addCalendarLeft.visibility = if (this) View.VISIBLE else View.GONE
                addCalendarRight.visibility = if (this) View.VISIBLE else View.GONE
            }
        // Without event content, the summary block gets 12dp of bottom padding. The padding is not
        // reset when content is present.
        if (model.parseEventContent.isNullOrEmpty()) {
            clSummary.setPadding(
                0,
                0,
                0,
                itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_12)
            )
        }
        // This runs after the click handler is bound, so the clickability set here decides whether
        // a tap reaches it. A used event shows the added look and is not clickable. Otherwise the
        // default look is shown and the button is clickable.
        if (model.eventUsed) {
            addCalendarImage.setImageResource(R.mipmap.added)
            addCalendarText.setTextColor(
                ResourceUtils.getColorWithContext(R.color.color_black_alpha_25)
            )
            addCalendarLeft.setImageResource(R.mipmap.calendar_left)
            addCalendarRight.setImageResource(R.mipmap.calendar_right)
            addCalendar.background = ResourceUtils.getDrawable(R.drawable.added_calendar_bg)
            addCalendar.isClickable = false
        } else {
            addCalendarImage.setImageResource(R.mipmap.add_calendar)
            addCalendarLeft.setImageResource(R.mipmap.add_calendar_left)
            addCalendarRight.setImageResource(R.mipmap.add_calendar_right)
            addCalendarText.setTextColor(
                ResourceUtils.getColorWithContext(R.color.color_1876FF)
            )
            addCalendar.background = ResourceUtils.getDrawable(R.drawable.add_calendar_bg)
            addCalendar.isClickable = true
        }

        // The tips line is hidden on the debug server and shown otherwise.
        if (ConfigUtils.isDebugServer()) {
            topTips.visibility = View.GONE
        } else {
            topTips.visibility = View.VISIBLE
        }

        // A null beginTime falls back to 0. A start on the current day shows only HH:mm, such as
        // 14:05, and any other day uses DEFAULT_FORMAT.
        val startTimeMS = model.beginTime ?: 0L
        startTime.text = if (DateUtils.isSameDay(
                startTimeMS,
                System.currentTimeMillis()
            )
        ) DateUtils.formatTime(startTimeMS, "HH:mm")
        else
            DateUtils.formatTime(startTimeMS, DateUtils.DEFAULT_FORMAT)
    }
}
