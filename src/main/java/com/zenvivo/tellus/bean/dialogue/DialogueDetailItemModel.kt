package com.zenvivo.tellus.bean.dialogue

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of a call's dialogue: who spoke, what was said, when in the recording, and the
 * user's like (1) or dislike (0) and own answer for it.
 */
class DialogueDetailItemModel(
    val dialogueNo: Long? = null,
    val isCustomer: Boolean = false,
    val chatText: String? = null,
    val startTime: Long? = null,
    var likeFlag: Int? = null,
    var customAnswer: String? = null,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(dialogueNo)
        dest.writeInt(if (isCustomer) 1 else 0)
        dest.writeString(chatText)
        dest.writeValue(startTime)
        dest.writeValue(likeFlag)
        dest.writeString(customAnswer)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DialogueDetailItemModel> {
        override fun createFromParcel(source: Parcel) = DialogueDetailItemModel(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readInt() == 1,
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<DialogueDetailItemModel>(size)
    }
}
