/*
 * Builds the share sheet's click events, one oid per share target, through AnalyticsHolder.click,
 * for Analytics.track to send.
 */
package analytics

/**
 * The share sheet's tracked events.
 */
object AnalyticsEvents {
    @JvmStatic fun wechatSessionEvent() = AnalyticsHolder.click("share_wechat_session")
    @JvmStatic fun wechatMomentEvent() = AnalyticsHolder.click("share_wechat_moment")
    @JvmStatic fun qqEvent() = AnalyticsHolder.click("share_qq")
    @JvmStatic fun zoneEvent() = AnalyticsHolder.click("share_qzone")
    @JvmStatic fun copyEvent() = AnalyticsHolder.click("share_copy")
}
