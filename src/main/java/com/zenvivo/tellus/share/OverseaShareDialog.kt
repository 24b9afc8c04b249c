/*
 * A bottom sheet with three actions: copy the link, share through the system share dialog, or
 * close. Both sharing actions report the share to AssistantApi with the source and then dismiss.
 * newInstance keeps the link, source and bitmap in the fragment arguments, and getters read them
 * back on each access, so they survive the sheet being re-created. A sheet built with the plain
 * constructor reads all three as null.
 */
package com.zenvivo.tellus.share

import analytics.Analytics
import analytics.AnalyticsEvents
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.view.activity.dialogue.BaseBottomSheetDialog
import app.common.ImageFileSaver
import app.common.ShareDefaults
import io.aigaia.call.R
import sharing.SystemShareDialog
import sharing.ShareParams
import sharing.ShareType
import utils.ToastUtil
import java.io.File
import java.util.UUID

/**
 * The share sheet outside China: copy the link, or hand the link (or the picture) to the system
 * share sheet. What it shares comes through the arguments (newInstance), so a re-created sheet
 * keeps it.
 */
class OverseaShareDialog : BaseBottomSheetDialog() {
    private val link get() = arguments?.getString("link")
    private val source get() = arguments?.getString("source")
    /**
     * The bitmap is stored as a Parcelable inside the arguments, so it travels with the fragment's
     * saved state.
     */
    private val bitmap get() = arguments?.getParcelable<Bitmap>("bitmap")

    companion object {
        @JvmStatic
        fun newInstance(link: String?, source: String?, bitmap: Bitmap?): OverseaShareDialog {
            return OverseaShareDialog().apply {
                arguments = Bundle().apply {
                    putString("link", link)
                    putString("source", source)
                    putParcelable("bitmap", bitmap)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.copy_share).setOnClickListener {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is fixed; the clip text is whatever link the arguments hold.
            cm.setPrimaryClip(ClipData.newPlainText("Label", link))
            ToastUtil.showToast(getText(R.string.copy_success))
            Analytics.track(AnalyticsEvents.copyEvent())
            AssistantApi.shareCallback(source)
            dismiss()
        }
        view.findViewById<View>(R.id.more_share).setOnClickListener {
            val param = ShareParams()
            if (bitmap != null) {
                // A random UUID gives each share its own file in app storage, so repeated shares
                // write separate files rather than one.
                val file = File(requireContext().filesDir, "image" + UUID.randomUUID() + ".png")
                ImageFileSaver.saveBitmap(bitmap, file)
                param.setImageFile(file)
                param.setShareType(ShareType.IMAGE)
            } else {
                // Without a picture, the text sent is the default title, a newline, then the link,
                // so the link sits on its own second line.
                param.setShareText(ShareDefaults.defaultTitle() + "\n" + link)
                param.setShareType(ShareType.TEXT)
            }
            // Title and description are set in both branches, whether an image or text is shared.
            param.setTitle(ShareDefaults.defaultTitle())
            param.setDescription(ShareDefaults.defaultContent())
            SystemShareDialog(requireContext(), param).show()
            AssistantApi.shareCallback(source)
            dismiss()
        }
        view.findViewById<View>(R.id.share_close).setOnClickListener { dismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.oversea_share_layout, container, false)
}
