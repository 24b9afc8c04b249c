package sharing

import java.io.File

/**
 * What the system share sheet sends: an image file or text (with the url after it), a title and a
 * description.
 */
class ShareParams {
    internal var image: File? = null
    internal var text: String? = null
    internal var link: String? = null
    internal var subject: String? = null
    internal var description: String? = null
    internal var type: ShareType = ShareType.TEXT

    fun setImageFile(file: File) { image = file }

    fun setShareText(text: String) { this.text = text }

    fun setUrl(url: String) { link = url }

    fun setTitle(title: String?) { subject = title }

    fun setDescription(description: String?) { this.description = description }

    fun setShareType(type: ShareType) { this.type = type }
}
