/*
 * Keeps a private copy of the rows and a guide flag; both setters replace state and redraw
 * everything with notifyDataSetChanged. The title is at position 0, the guide at 1 only while
 * shown, then the records, so headerCount is the offset from adapter position to rows index. The
 * caller supplies all click handling. Title and guide rows are fully set up when created and
 * skipped on bind, while record rows are filled on every bind.
 */
package com.zenvivo.tellus.view.fragment.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import com.zenvivo.tellus.databinding.ListItemDialogueRecordsCallForwardingGuidanceBinding
import com.zenvivo.tellus.databinding.ListItemDialogueRecordsTitleBinding
import app.common.DateUtils
import io.aigaia.call.R

/**
 * The records tab's list: a title row, the call forwarding guide while it is shown, then one row
 * per record.
 */
class DialogueListAdapter(
    private val onRecordClick: (DialogueRecordItemModel) -> Unit,
    private val onLanguageClick: (View) -> Unit,
    private val onGuideVerify: () -> Unit,
    private val onGuideEnable: () -> Unit,
    private val onGuideClose: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A record with the name to show for it: the local contact's, else the one sent with it.
     */
    data class ShownRecordsModel(val name: String?, val record: DialogueRecordItemModel)

    /**
     * Filled by copying from the list given, so later changes to that list reach the adapter only
     * through another setRecords.
     */
    private val rows = ArrayList<ShownRecordsModel>()
    private var guideShown = false

    fun setRecords(records: List<ShownRecordsModel>) {
        rows.clear()
        rows.addAll(records)
        notifyDataSetChanged()
    }

    fun setGuideShown(shown: Boolean) {
        guideShown = shown
        notifyDataSetChanged()
    }

    /**
     * 1 for the title, 2 with the guide; used both for the count and as the index offset.
     */
    private fun headerCount() = if (guideShown) 2 else 1

    /**
     * Example: 3 records with the guide shown give 3 + 2 = 5 positions.
     */
    override fun getItemCount(): Int = rows.size + headerCount()

    /**
     * Example: with the guide shown, position 1 is GUIDE and position 2 is rows[0]; with it
     * hidden, position 1 is rows[0].
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TITLE
        guideShown && position == 1 -> GUIDE
        else -> RECORD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            TITLE -> ListItemDialogueRecordsTitleBinding.bind(
                inflater.inflate(R.layout.list_item_dialogue_records_title, parent, false)
            ).also { title ->
                title.tvDialogueRecordTitle.setText(R.string.records_title)
                // The clicked view is passed on, and the fragment uses it as the anchor for its
                // language popup.
                title.ivDialogueLanguageSwitch.setOnClickListener(onLanguageClick)
            }.root
            GUIDE -> ListItemDialogueRecordsCallForwardingGuidanceBinding.inflate(inflater, parent, false).also { guide ->
                guide.remindTitle.setText(R.string.records_guide_title)
                guide.remindTips.setText(R.string.records_guide_tips)
                guide.tvDialogueCallForwardingGuidanceVerify.setText(R.string.records_guide_verify)
                guide.tvDialogueCallForwardingGuidanceEnable.setText(R.string.records_guide_enable)
                guide.tvDialogueCallForwardingGuidanceVerify.setOnClickListener { onGuideVerify() }
                guide.tvDialogueCallForwardingGuidanceEnable.setOnClickListener { onGuideEnable() }
                guide.ivDialogueCallForwardingGuidanceClose.setOnClickListener { onGuideClose() }
            }.root
            else -> inflater.inflate(R.layout.list_item_dialogue_record, parent, false)
        }
        // A plain holder; record rows look their views up by id on each bind.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title and guide rows are static, so binding skips them.
        if (getItemViewType(position) != RECORD) return
        // Example: with the guide shown, position 3 reads rows[1].
        val row = rows[position - headerCount()]
        val view = holder.itemView
        // A null or empty name falls back to the record's phone number.
        view.findViewById<TextView>(R.id.tv_record_name).text = row.name?.ifEmpty { null } ?: row.record.phone
        view.findViewById<TextView>(R.id.tv_record_summary).text = row.record.summarize
        // A missing beginTime is formatted as time 0.
        view.findViewById<TextView>(R.id.tv_record_time).text =
            DateUtils.formatTime(row.record.beginTime ?: 0L, DateUtils.DEFAULT_FORMAT)
        // The unread dot shows while isRead is false.
        view.findViewById<View>(R.id.v_record_unread).visibility = if (row.record.isRead) View.GONE else View.VISIBLE
        view.setOnClickListener { onRecordClick(row.record) }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and used by onCreateViewHolder.
         */
        private const val TITLE = 0
        private const val GUIDE = 1
        private const val RECORD = 2
    }
}
