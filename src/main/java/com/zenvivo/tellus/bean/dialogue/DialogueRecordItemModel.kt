package com.zenvivo.tellus.bean.dialogue

import android.content.Context

/**
 * One call the assistant answered (or made, isCallOut): who called, when and how long, what the
 * assistant made of it, the user's rating, and its dialogue when fetched in detail.
 */
class DialogueRecordItemModel(
    val id: String? = null,
    val sessionCode: String = "",
    val shareId: String? = null,
    val phone: String? = null,
    val contactName: String? = null,
    val beginTime: Long? = null,
    val duration: Long? = null,
    var isRead: Boolean = false,
    val isCallOut: Boolean = false,
    var isAssistantRefuse: Boolean = false,
    val isExample: Boolean = false,
    var eventUsed: Boolean = false,
    val summarize: String? = null,
    val parseContactName: String? = null,
    val parseEventContent: String? = null,
    val parseEventTime: Long? = null,
    val taskUrl: String? = null,
    val recordUrl: String? = null,
    val score: Int? = null,
    val dialogueList: List<DialogueDetailItemModel>? = null,
) {
    /** The call's length in seconds as "m:ss". */
    fun getFormatDialogueDuration(context: Context): String {
        val seconds = duration ?: 0L
        return String.format(context.resources.configuration.locale, "%d:%02d", seconds / 60, seconds % 60)
    }
}
