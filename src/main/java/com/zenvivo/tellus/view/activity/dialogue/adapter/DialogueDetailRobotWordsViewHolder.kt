/*
 * Reuses the shared words view holder, inflated with the robot words layout.
 */
package com.zenvivo.tellus.view.activity.dialogue.adapter

import android.view.ViewGroup
import io.aigaia.call.R

class DialogueDetailRobotWordsViewHolder(parent: ViewGroup) : DialogueDetailWordsViewHolder(parent, R.layout.list_item_dialogue_detail_words_robot)
