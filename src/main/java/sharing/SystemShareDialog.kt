package sharing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * The system share sheet for ShareParams: an image goes out through the media store, text as
 * plain text.
 */
class SystemShareDialog(private val context: Context, private val params: ShareParams) {

    fun show() {
        val intent = Intent(Intent.ACTION_SEND)
        val image = params.image
        if (params.type == ShareType.IMAGE && image != null) {
            // Throws when the file was never written.
            val uri = runCatching {
                MediaStore.Images.Media.insertImage(context.contentResolver, image.absolutePath, image.name, params.description)
            }.getOrNull() ?: return
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
        } else {
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(params.text, params.link).joinToString("\n"))
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, params.subject)
        val chooser = Intent.createChooser(intent, params.subject)
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
