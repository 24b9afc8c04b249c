/*
 * Feeds a RecyclerView with a dialogue record laid out as one header row, one row per dialogue
 * line and one footer row. Adapter positions are offset by the header: line i sits at position i +
 * 1 and the footer at items.size + 1. setRecord copies the record's lines into items, and
 * setRating and setAddContactShown refresh every row. setSelectedPosition and setReplyState redraw
 * only the affected lines. Clicks and requests from the rows go back to the caller through the
 * constructor callbacks.
 */
package com.zenvivo.tellus.view.activity.dialogue.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvivo.tellus.bean.dialogue.DialogueDetailItemModel
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import ui.DialogueDetailListener

class DialogueDetailAdapter(
    private val onItemClick: (Int, DialogueDetailItemModel) -> Unit,
    private val onRatingClick: (Int) -> Unit,
    private val onSaveCalendar: (String, Long) -> Unit,
    private val onAddContact: () -> Unit,
    private val onWordsDetailClick: DialogueDetailListener
) : RecyclerView.Adapter<DialogueDetailAdapter.AbsDialogueDetailViewHolder>() {

    /**
     * Needed to bind the header and footer; while it is null, onBindViewHolder skips both.
     */
    private var record: DialogueRecordItemModel? = null

    private val items: MutableList<DialogueDetailItemModel> = mutableListOf()

    private var rating: Int? = null

    private var addContactShown = false

    fun setAddContactShown(shown: Boolean) {
        this.addContactShown = shown
        notifyDataSetChanged()
    }

    fun isAddContactShown(): Boolean = addContactShown

    /**
     * An index into items, not an adapter position; -1 means no line is selected.
     */
    private var selectedPosition: Int = -1

    fun setRecord(record: DialogueRecordItemModel?) {
        this.record = record
        // A null record or a null line list leaves the previous lines in items; only a non-null
        // list replaces them.
        record?.dialogueList?.let {
            items.clear()
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        val oldSelected = selectedPosition
        selectedPosition = position
        if (oldSelected != position) {
            if (oldSelected in items.indices) {
                notifyItemChanged(oldSelected + 1)
            }
            if (position in items.indices) {
                notifyItemChanged(position + 1)
            }
        }
    }

    /**
     * Redraws the line whose like state changed.
     */
    fun setReplyState(item: DialogueDetailItemModel) {
        // indexOf finds the first line equal to item; a line not in the list causes no redraw.
        val index = items.indexOf(item)
        if (index >= 0) notifyItemChanged(index + 1)
    }

    fun setRating(rating: Int?) {
        this.rating = rating
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsDialogueDetailViewHolder {
        return when (viewType) {
            CUSTOMER_ITEM_VIEW_TYPE -> DialogueDetailCustomerWordsViewHolder(parent)
            ROBOT_ITEM_VIEW_TYPE -> DialogueDetailRobotWordsViewHolder(parent)
            HEADER_VIEW_TYPE -> DialogueDetailHeaderViewHolder(parent)
            FOOTER_VIEW_TYPE -> DialogueDetailFooterViewHolder(parent)
            else -> DialogueDetailCustomerWordsViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: AbsDialogueDetailViewHolder, position: Int) {
        when (holder) {
            is DialogueDetailHeaderViewHolder -> {
                record?.let {
                    holder.bind(it, onSaveCalendar, onAddContact, isAddContactShown())
                }
            }

            is DialogueDetailWordsViewHolder -> {
                // position - 1 turns the adapter position back into a line index; if no line
                // exists there, the holder is left unbound.
                val data = items.getOrNull(position - 1) ?: return
                holder.bind(
                    position - 1,
                    data,
                    selectedPosition == position - 1,
                    onItemClick,
                    onWordsDetailClick,
                    record?.isCallOut
                )
            }

            is DialogueDetailFooterViewHolder -> {
                record?.let {
                    holder.bind(it, rating, onRatingClick)
                }
            }
        }
    }

    /**
     * The two extra rows are the header and footer, so an empty record still shows both, at
     * positions 0 and 1.
     */
    override fun getItemCount(): Int = items.size + 2

    override fun getItemViewType(position: Int) = when {
        // The header is checked first and the footer second, so with no lines position 1 is the
        // footer. Otherwise the line's isCustomer flag picks the customer layout, and anything
        // else, including null, picks the robot layout.
        position == 0 -> HEADER_VIEW_TYPE
        position == itemCount - 1 -> FOOTER_VIEW_TYPE
        items.getOrNull(position - 1)?.isCustomer == true -> CUSTOMER_ITEM_VIEW_TYPE
        else -> ROBOT_ITEM_VIEW_TYPE
    }

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; an unknown id falls back to
     * the customer holder.
     */
    companion object {
        private const val CUSTOMER_ITEM_VIEW_TYPE = 1
        private const val ROBOT_ITEM_VIEW_TYPE = 2
        private const val HEADER_VIEW_TYPE = 0
        private const val FOOTER_VIEW_TYPE = 3
    }

    abstract class AbsDialogueDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
