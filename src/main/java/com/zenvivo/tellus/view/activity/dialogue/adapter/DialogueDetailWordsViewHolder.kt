package com.zenvivo.tellus.view.activity.dialogue.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.zenvivo.tellus.bean.dialogue.DialogueDetailItemModel
import io.aigaia.call.R
import ui.DialogueDetailListener

/**
 * One line of the dialogue. A tap plays from the line; an assistant line of an answered call
 * can be liked or disliked.
 */
open class DialogueDetailWordsViewHolder(parent: ViewGroup, @LayoutRes layoutId: Int) :
    DialogueDetailAdapter.AbsDialogueDetailViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    ) {
    private val chatText: TextView = itemView.findViewById(R.id.tv_dialogue_words)
    private val like: ImageView? = itemView.findViewById(R.id.iv_dialogue_words_like)
    private val dislike: ImageView? = itemView.findViewById(R.id.iv_dialogue_words_dislike)

    fun bind(
        index: Int,
        model: DialogueDetailItemModel,
        selected: Boolean,
        onItemClick: (Int, DialogueDetailItemModel) -> Unit,
        listener: DialogueDetailListener,
        isCallOut: Boolean?
    ) {
        chatText.text = model.chatText
        chatText.isSelected = selected
        itemView.setOnClickListener { onItemClick(index, model) }
        val rateable = !model.isCustomer && isCallOut != true
        like?.visibility = if (rateable) View.VISIBLE else View.GONE
        dislike?.visibility = if (rateable) View.VISIBLE else View.GONE
        // The chosen one of like and dislike shows at full strength.
        like?.alpha = if (model.likeFlag == 1) 1f else DIMMED
        dislike?.alpha = if (model.likeFlag == 0) 1f else DIMMED
        like?.setOnClickListener { listener.onCustomAction(1, index, model) }
        dislike?.setOnClickListener { listener.onCustomAction(0, index, model) }
    }

    companion object {
        private const val DIMMED = 0.4f
    }
}
