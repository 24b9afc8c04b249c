package service

import app.net.assistant.AssistantApi

/**
 * Tells the backend what the user did with a call's details.
 */
object CallDetailReporter {
    /** The call's event was put in the calendar. */
    @JvmStatic
    fun reportCalendarUsed(sessionCode: String?, eventContent: String?, eventTime: Long?) =
        AssistantApi.recordEvent(sessionCode, eventContent, eventTime)

    /** The caller was saved to the contacts under this name and relationship. */
    @JvmStatic
    fun reportContactSaved(sessionCode: String?, relationship: String?, name: String?) =
        AssistantApi.updateContactInfo(sessionCode, relationship, name)
}
