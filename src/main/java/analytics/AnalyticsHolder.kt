/*
 * Builds each Event the app passes to Analytics.track, either a click with ActionType.CLICK or a
 * page view with ActionType.PAGE_VIEW. Each event is named by its oid string and carries an empty
 * params map, which Analytics.trackWithParams can merge extra params into. Every call builds a new
 * Event, and nothing is cached or shared between calls.
 */
package analytics

import event.Event
import track.action.ActionType

/**
 * The app's tracked events.
 */
object AnalyticsHolder {
    /**
     * Gives Java callers AnalyticsHolder.getInstance(), which is this object itself.
     */
    @JvmStatic
    val instance: AnalyticsHolder
        get() = this

    /**
     * Internal, so that AnalyticsEvents builds its share clicks in the same way.
     */
    internal fun click(oid: String) = Event(oid, ActionType.CLICK, emptyMap())

    /**
     * Private, so only this object builds page views.
     */
    private fun page(oid: String) = Event(oid, ActionType.PAGE_VIEW, emptyMap())

    /**
     * Confirm and cancel of the call permission prompt.
     */
    @JvmStatic fun callPermissionConfirm() = click("call_permission_confirm")
    @JvmStatic fun callPermissionCancel() = click("call_permission_cancel")
    @JvmStatic fun logoutConfirm() = click("logout_confirm")
    @JvmStatic fun logoutCancel() = click("logout_cancel")
    @JvmStatic fun confirmCallYes() = click("confirm_call_yes")
    @JvmStatic fun confirmCallNo() = click("confirm_call_no")
    @JvmStatic fun getCallConfirmEvent() = click("call_phone_confirm")
    @JvmStatic fun getCallCancelEvent() = click("call_phone_cancel")
    /**
     * Enable and disable for each of the three assistant settings, types 0 to 2, each pair with
     * its own oids.
     */
    @JvmStatic fun getType0EnableEvent() = click("assistant_set_0_enable")
    @JvmStatic fun getType0DisableEvent() = click("assistant_set_0_disable")
    @JvmStatic fun getType1EnableEvent() = click("assistant_set_1_enable")
    @JvmStatic fun getType1DisableEvent() = click("assistant_set_1_disable")
    @JvmStatic fun getType2EnableEvent() = click("assistant_set_2_enable")
    @JvmStatic fun getType2DisableEvent() = click("assistant_set_2_disable")
    /**
     * Despite the name, returns a page-view event, not a name.
     */
    @JvmStatic fun getSuccessPageName() = page("assistant_set_success")
    @JvmStatic fun guideCommentClick() = click("guide_comment_click")
    @JvmStatic fun personalInfoClick() = click("mine_personal_info")
    @JvmStatic fun assistantSettingClick() = click("mine_assistant_setting")
    @JvmStatic fun notificationSettingClick() = click("mine_notification_setting")
    @JvmStatic fun assistantNoAnswerClick() = click("mine_assistant_no_answer")
    @JvmStatic fun discordClick() = click("mine_discord")
    @JvmStatic fun helpCenterClick() = click("mine_help_center")
    @JvmStatic fun feedbackClick() = click("mine_feedback")
    @JvmStatic fun aboutClick() = click("mine_about")
    @JvmStatic fun logoutClick() = click("mine_logout")
    @JvmStatic fun detailBackClick() = click("detail_back")
    @JvmStatic fun detailPlayClick() = click("detail_play")
    @JvmStatic fun detailCollectClick() = click("detail_collect")
    @JvmStatic fun detailShareClick() = click("detail_share")
    @JvmStatic fun detailRatingClick() = click("detail_rating")
    @JvmStatic fun getUpdateEvent() = click("about_update")
    @JvmStatic fun getRateEvent() = click("about_rate")
    @JvmStatic fun getUserAgreementEvent() = click("about_user_agreement")
    @JvmStatic fun getPrivacyEvent() = click("about_privacy")
    @JvmStatic fun getResendClickEvent() = click("login_resend_click")
    @JvmStatic fun getResendCodeEvent() = click("login_resend_code")
    @JvmStatic fun allScenarioEvent() = click("scenario_all")
    @JvmStatic fun strangerScenarioEvent() = click("scenario_stranger")
    @JvmStatic fun contactScenarioEvent() = click("scenario_contact")
    /**
     * Yes and no buttons of the verify-failure screen, whose page view follows.
     */
    @JvmStatic fun yesClickEvent() = click("verify_fail_yes")
    @JvmStatic fun noClickEvent() = click("verify_fail_no")
    @JvmStatic fun pageViewEvent() = page("verify_fail")
    fun callDetailFeedbackSubmit() = click("call_detail_feedback_submit")
    fun feedbackSubmit() = click("feedback_submit")
}
