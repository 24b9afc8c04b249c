package ui

import com.zenvivo.tellus.bean.dialogue.DialogueDetailItemModel

/**
 * Told of a reply line's like (rating 1) or dislike (rating 0), and of a request to give the
 * line a custom reply; index is the line's place in the record's dialogue list.
 */
interface DialogueDetailListener {
    fun onCustomReply(model: DialogueDetailItemModel, position: Int)

    fun onCustomAction(rating: Int, index: Int, model: DialogueDetailItemModel)
}
