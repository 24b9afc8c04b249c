/*
 * Shows a customer line, reusing the shared words holder with the customer layout.
 */
package com.zenvivo.tellus.view.activity.dialogue.adapter

import android.view.ViewGroup
import io.aigaia.call.R

class DialogueDetailCustomerWordsViewHolder(
    parent: ViewGroup
) : DialogueDetailWordsViewHolder(parent, R.layout.list_item_dialogue_detail_words_customer)
