package sharing

import utils.AppUtils

/**
 * Shares to WeChat: a chat (SESSION) or the moments timeline (MOMENT).
 */
object WechatShare {
    const val SESSION = 0
    const val MOMENT = 1

    private const val PACKAGE = "com.tencent.mm"

    @JvmStatic
    fun send(request: ShareRequest): Boolean {
        val screen = if (request.platform == MOMENT) "com.tencent.mm.ui.tools.ShareToTimeLineUI"
        else "com.tencent.mm.ui.tools.ShareImgUI"
        return sendToApp(AppUtils.getContext(), request, PACKAGE, screen)
    }
}
