/*
 * Binds the footer row of the dialogue detail list: the call duration, the rating bar and a label
 * for the current rating. The adapter creates it with an inflated binding and calls bind each time
 * the footer is shown. Each call passes the record, the stored rating and the rating callback, and
 * each call replaces the bar's listener.
 */
package com.zenvivo.tellus.view.activity.dialogue.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import com.zenvivo.tellus.databinding.ListItemDialogueDetailFooterBinding
import io.aigaia.call.R

class DialogueDetailFooterViewHolder(
    parent: ViewGroup,
    private val binding: ListItemDialogueDetailFooterBinding = ListItemDialogueDetailFooterBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : DialogueDetailAdapter.AbsDialogueDetailViewHolder(binding.root) {

    fun bind(
        record: DialogueRecordItemModel,
        rating: Int?,
        onRatingClick: (Int) -> Unit
    ) {
        binding.tvCallDuration.text = itemView.context.getString(
            R.string.call_detail_call_duration, record.getFormatDialogueDuration(itemView.context)
        )

        binding.groupRatingFeedback.visibility = View.VISIBLE
        // Setting the bar here also reaches the previous bind's listener with fromUser false,
        // which the check below ignores. A null rating shows an empty bar.
        binding.ratingBar.rating = rating?.toFloat() ?: 0.0f
        binding.ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (fromUser) {
                ratingBar.rating = 5.0f
                // The float rating is cut to an Int, so a 3.5 would be sent as 3.
                onRatingClick(rating.toInt())
            }
        }
        // Ratings 1 to 5 get a label and the cover. Any other number keeps the cover without a
        // label, and null hides both. Example: 4 shows the satisfied string.
        if (rating != null && rating in 1..5) {
            binding.tvDialogueDetailRating.visibility = View.VISIBLE
            binding.tvDialogueDetailRating.setText(
                when (rating) {
                    5 -> R.string.call_detail_rating_very_satisfied
                    4 -> R.string.call_detail_rating_satisfied
                    3 -> R.string.call_detail_rating_average
                    2 -> R.string.call_detail_rating_dissatisfied
                    else -> R.string.call_detail_rating_very_dissatisfied
                }
            )
            binding.vDialogueDetailRatingCover.visibility = View.VISIBLE
        } else if (rating != null) {
            binding.tvDialogueDetailRating.visibility = View.GONE
            binding.vDialogueDetailRatingCover.visibility = View.VISIBLE
        } else {
            binding.tvDialogueDetailRating.visibility = View.GONE
            binding.vDialogueDetailRatingCover.visibility = View.GONE
        }
    }
}
