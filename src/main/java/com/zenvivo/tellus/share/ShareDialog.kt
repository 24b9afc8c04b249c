/*
 * Shows a bottom sheet that shares a link or an image through WeChat session or moment, QQ, QQ
 * Zone, the clipboard or gallery, or the system share dialog. newInstance stores the link, source
 * tag, optional bitmap and ShareAllInfo in the arguments, and every getter reads them back from
 * there. onViewCreated relabels the header for picture mode, then wires each button. The four
 * platform handlers fill the shared ShareRequest, send it, track an analytics event, report the
 * source to AssistantApi and dismiss. Picture mode holds when a bitmap was given or
 * shareActionType is 1, and getShareType, the copy button and the more button all branch on that
 * same test.
 */
package com.zenvivo.tellus.share

import analytics.Analytics
import analytics.AnalyticsEvents
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.net.assistant.AssistantApi
import com.facebook.drawee.view.SimpleDraweeView
import com.zenvivo.tellus.view.activity.dialogue.BaseBottomSheetDialog
import app.common.ImageFileSaver
import app.common.ImageLoader
import app.common.ResourceUtils
import app.common.ShareDefaults
import app.common.ViewClickBinder
import io.aigaia.call.R
import app.permission.PermissionRequester
import sharing.QqZoneShare
import sharing.SystemShareDialog
import sharing.ShareMode
import sharing.ShareParams
import sharing.ShareRequest
import sharing.ShareType
import sharing.WechatShare
import utils.GalleryUtil
import utils.ToastUtil
import java.io.File
import java.util.UUID

/**
 * Bottom sheet offering WeChat, QQ, copy/save and system sharing of a link or an image. What it
 * shares comes through the arguments (newInstance), so a re-created sheet keeps it.
 */
class ShareDialog : BaseBottomSheetDialog() {
    /**
     * Each getter reads the arguments bundle again on every access and gives null when arguments
     * were never set.
     */
    private val link get() = arguments?.getString("link")
    private val source get() = arguments?.getString("source")
    private val bitmap get() = arguments?.getParcelable<Bitmap>("bitmap")
    /**
     * The nullable cast turns a missing key into null instead of throwing.
     */
    private val shareInfo get() = arguments?.getSerializable("shareInfo") as ShareAllInfo?

    companion object {
        @JvmStatic
        fun newInstance(link: String?, source: String?, bitmap: Bitmap?, shareInfo: ShareAllInfo? = null): ShareDialog {
            return ShareDialog().apply {
                arguments = Bundle().apply {
                    putString("link", link)
                    putString("source", source)
                    putParcelable("bitmap", bitmap)
                    putSerializable("shareInfo", shareInfo)
                }
            }
        }
    }

    /**
     * The four platform handlers share this one request object, and each sets link, content,
     * title, bitmap, mode and platform before sending, so values left by an earlier tap are
     * overwritten.
     */
    private val shareParams = ShareRequest()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so that the null checks below hold in the handlers.
        val shareInfo = shareInfo
        // With a bitmap, the header becomes the picture title, the copy button becomes a download
        // button and the preview shows the bitmap. Action type 1 only relabels the header and
        // button and leaves the preview as the layout has it. Otherwise the preview is hidden.
        if (bitmap != null) {
            view.findViewById<TextView>(R.id.share_title)
                .text = getString(R.string.share_picture_dialog_title)
            view.findViewById<ImageView>(R.id.copy_share_image)
                .setImageResource(R.drawable.de_icon_share_save_phone)
            view.findViewById<TextView>(R.id.icon_share_copy_text)
                .text = getString(R.string.share_text_download)
            val topImageView: SimpleDraweeView = view.findViewById(R.id.share_top_view)
            topImageView.setImageBitmap(bitmap)
            topImageView.visibility = View.VISIBLE
        } else if (shareInfo?.shareActionType == 1) {
            (view.findViewById(R.id.share_title) as TextView).text =
                getString(R.string.share_picture_dialog_title)
            (view.findViewById(R.id.copy_share_image) as ImageView).setImageResource(R.drawable.de_icon_share_save_phone)
            (view.findViewById(R.id.icon_share_copy_text) as TextView).text =
                getString(R.string.share_text_download)
        } else {
            (view.findViewById(R.id.share_top_view) as View).visibility = View.GONE
        }
        view.findViewById<View>(R.id.wechat_session_share)
            .setOnClickListener {
                // The link argument wins over shareInfo.url, and if both are null the link stays
                // null.
                shareParams.link = link ?: shareInfo?.url
                // Defaults apply only when shareInfo itself is absent. A shareInfo whose content
                // or title is null passes that null on instead of the default.
                shareParams.content = if (shareInfo != null) shareInfo.content else ShareDefaults.defaultContent()
                shareParams.title = if (shareInfo != null) shareInfo.title else ShareDefaults.defaultTitle()
                // The bitmap argument wins. Otherwise the image is loaded from
                // shareInfo.mainImageUrl at tap time.
                shareParams.bitmap = bitmap ?: ImageLoader.loadBitmap(shareInfo?.mainImageUrl)
                // Gives the ordinal of PICTURE in picture mode and of WEB_URL otherwise.
                shareParams.mode = getShareType()
                shareParams.platform = WechatShare.SESSION
                WechatShare.send(shareParams)
                Analytics.track(AnalyticsEvents.wechatSessionEvent())
                // Passes the source tag from newInstance so that the callback can be tied to where
                // the share started.
                AssistantApi.shareCallback(source)
                dismiss()
            }

        // This handler matches the session handler except for the MOMENT platform and its own
        // analytics event.
        view.findViewById<View>(R.id.wechat_moment_share)
            .setOnClickListener {
                shareParams.link = link ?: shareInfo?.url
                shareParams.bitmap = bitmap ?: ImageLoader.loadBitmap(shareInfo?.mainImageUrl)
                shareParams.content = if (shareInfo != null) shareInfo.content else ShareDefaults.defaultContent()
                shareParams.title = if (shareInfo != null) shareInfo.title else ShareDefaults.defaultTitle()
                shareParams.mode = getShareType()
                shareParams.platform = WechatShare.MOMENT
                WechatShare.send(shareParams)
                Analytics.track(AnalyticsEvents.wechatMomentEvent())
                AssistantApi.shareCallback(source)
                dismiss()
            }

        // The QQ handlers bind through ViewClickBinder and hand QqZoneShare the host activity,
        // which is null once the fragment is detached.
        ViewClickBinder.setOnClick(view.findViewById<View>(R.id.qq_share)) {
            shareParams.link = link ?: shareInfo?.url
            shareParams.bitmap = bitmap ?: ImageLoader.loadBitmap(shareInfo?.mainImageUrl)
            shareParams.content = if (shareInfo != null) shareInfo.content else ShareDefaults.defaultContent()
            shareParams.title = if (shareInfo != null) shareInfo.title else ShareDefaults.defaultTitle()
            shareParams.mode = getShareType()
            shareParams.platform = QqZoneShare.QQ
            QqZoneShare.share(activity, shareParams)
            Analytics.track(AnalyticsEvents.qqEvent())
            AssistantApi.shareCallback(source)
            dismiss()
        }
        // This handler matches the QQ handler except for the ZONE platform and the zone event.
        ViewClickBinder.setOnClick(view.findViewById<View>(R.id.zone_share)) {
            shareParams.link = link ?: shareInfo?.url
            shareParams.bitmap = bitmap ?: ImageLoader.loadBitmap(shareInfo?.mainImageUrl)
            shareParams.content = if (shareInfo != null) shareInfo.content else ShareDefaults.defaultContent()
            shareParams.title = if (shareInfo != null) shareInfo.title else ShareDefaults.defaultTitle()
            shareParams.mode = getShareType()
            shareParams.platform = QqZoneShare.ZONE
            QqZoneShare.share(activity, shareParams)
            Analytics.track(AnalyticsEvents.zoneEvent())
            AssistantApi.shareCallback(source)
            dismiss()
        }
        view.findViewById<View>(R.id.copy_share)
            .setOnClickListener {
                // The copy button does two jobs. In link mode it puts the link on the clipboard,
                // and in picture mode it saves the image to the gallery.
                if (bitmap == null && !isPictureShare()) {
                    val cm =
                        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val copiedLink = link ?: shareInfo?.url
                    val clipData = ClipData.newPlainText("Label", copiedLink)
                    cm.setPrimaryClip(clipData)
                    ToastUtil.showToast(getText(R.string.copy_success))
                    Analytics.track(AnalyticsEvents.copyEvent())
                    AssistantApi.shareCallback(source)
                    dismiss()
                } else {
                    // The save path waits for the storage permission. If it is denied, the
                    // callback does nothing and the sheet stays open.
                    val permissions = arrayOf(PermissionRequester.storagePermission())
                    PermissionRequester.request(
                        activity,
                        { result ->
                            if (result.isAllGranted) {
                                val image =
                                    bitmap ?: ImageLoader.loadBitmap(shareInfo?.mainImageUrl)
                                // The success toast appears only when saveToGallery returns true,
                                // but once permission is granted the sheet is dismissed either
                                // way.
                                if (GalleryUtil.saveToGallery(context, image)) {
                                    ToastUtil.showToastRes(R.string.mine_save_success)
                                }
                                dismiss()
                            }
                        },
                        ResourceUtils.getString(R.string.permission_storage_permission_dialog_title_text),
                        ResourceUtils.getString(R.string.permission_storage_permission_dialog_content_text),
                        *permissions
                    )
                }
            }
        view.findViewById<View>(R.id.more_share)
            .setOnClickListener {
                // The more button builds its own ShareParams for SystemShareDialog instead of
                // using the shared ShareRequest.
                val param = ShareParams()
                // An image share in picture mode, as getShareType tells it; the link as text
                // otherwise.
                if (bitmap != null || isPictureShare()) {
                    // A random UUID in the name gives each tap a new file in the app's files
                    // directory, so earlier saved images are not overwritten.
                    val file = File(
                        context?.filesDir,
                        "image" + UUID.randomUUID() + ".png"
                    )
                    ImageFileSaver.saveBitmap(
                        bitmap ?: ImageLoader.loadBitmap(shareInfo?.mainImageUrl), file
                    )
                    param.setImageFile(file)
                } else {
                    // The text is the default title, a newline and the link, so title "T" with
                    // link "L" gives "T\nL".
                    param.setShareText(ShareDefaults.defaultTitle() + "\n" + (link ?: shareInfo?.url))
                }
                // As in the platform handlers, a null title or content inside a present shareInfo
                // is passed on as null.
                param.setTitle(if (shareInfo != null) shareInfo.title else ShareDefaults.defaultTitle())
                param.setDescription(if (shareInfo != null) shareInfo.content else ShareDefaults.defaultContent())
                // TEXT or IMAGE is chosen by the same test as getShareType.
                param.setShareType(
                    if (bitmap == null && !isPictureShare()) {
                        ShareType.TEXT
                    } else {
                        ShareType.IMAGE
                    }
                )
                // The system dialog is shown only while a context is available, and the sheet is
                // dismissed in both cases.
                context?.run {
                    SystemShareDialog(this, param).show()
                }
                dismiss()
            }

        view.findViewById<View>(R.id.share_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns PICTURE's ordinal when a bitmap exists or isPictureShare is true, and WEB_URL's
     * ordinal otherwise.
     */
    fun getShareType(): Int {
        return if (bitmap == null && !isPictureShare()) {
            ShareMode.WEB_URL.ordinal
        } else {
            ShareMode.PICTURE.ordinal
        }
    }

    /**
     * Only shareActionType 1 counts. Any other value, a null value or a missing shareInfo gives
     * false.
     */
    private fun isPictureShare(): Boolean {
        return shareInfo?.shareActionType == 1
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setupLayoutParams(params: CoordinatorLayout.LayoutParams) {
        super.setupLayoutParams(params)
        params.run {
            height = CoordinatorLayout.LayoutParams.MATCH_PARENT
            width = CoordinatorLayout.LayoutParams.MATCH_PARENT
            gravity = Gravity.NO_GRAVITY
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates from the fragment's context rather than the given inflater, with attachToRoot
        // false because the framework adds the view itself.
        return LayoutInflater.from(context).inflate(R.layout.share_pop_layout, container, false)
    }
}
