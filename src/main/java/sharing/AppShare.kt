package sharing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * Hands a ShareRequest to one installed app through the system's send intent: a picture as an
 * image, a link as "title\ncontent\nlink". Returns false when the app is not there.
 */
internal fun sendToApp(context: Context, request: ShareRequest, packageName: String, className: String? = null): Boolean {
    val intent = Intent(Intent.ACTION_SEND)
    val bitmap = request.bitmap
    if (request.mode == ShareMode.PICTURE.ordinal && bitmap != null) {
        val uri = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, request.title, request.content)
            ?: return false
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
    } else {
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(request.title, request.content, request.link).joinToString("\n"))
    }
    intent.putExtra(Intent.EXTRA_SUBJECT, request.title)
    if (className != null) intent.setClassName(packageName, className) else intent.setPackage(packageName)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
