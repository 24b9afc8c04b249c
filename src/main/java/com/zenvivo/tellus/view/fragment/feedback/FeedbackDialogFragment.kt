/*
 * The sheet inflates dialog_feedback and places a FormFragment, carrying the sheet's own
 * arguments, in its container. When that child attaches, onAttachFragment gives it a result
 * callback that records the score if feedback was submitted and dismisses the sheet either way.
 * The caller's dismiss listener runs after every dismissal, and the caller can then ask hasRating
 * and getRatingValue.
 */
package com.zenvivo.tellus.view.fragment.feedback

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.android.flexbox.FlexboxLayout
import com.zenvivo.tellus.view.activity.dialogue.BaseBottomSheetDialog
import io.aigaia.call.R

/**
 * Sheet holding the feedback form; its arguments are the form's (FeedbackFragment.ARG_KEY_*).
 * A submitted form leaves its rating here and closes the sheet.
 */
class FeedbackDialogFragment : BaseBottomSheetDialog() {

    /**
     * Held only as a field, so it is not kept across recreation.
     */
    private var onDismissListener: (() -> Unit)? = null
    /**
     * null means no submitted rating; it is cleared each time a new form is added.
     */
    private var rating: Int? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    /**
     * false before the dialog exists.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    fun hasRating(): Boolean = rating != null

    /**
     * Gives 0 when there is no rating; use hasRating to tell that apart from a real score of 0.
     */
    fun getRatingValue(): Int = rating ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_feedback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation: after recreation the child fragment manager restores the form
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            rating = null
            // commitNow attaches the child synchronously, so onAttachFragment has set its callback
            // before onViewCreated returns.
            childFragmentManager.beginTransaction()
                .replace(R.id.feedback_container, FormFragment().also { it.arguments = arguments })
                .commitNow()
        }
    }

    /**
     * Runs for restored children too, so a recreated form still reports its result here.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        (childFragment as? FormFragment)?.resultCallback = { feedback, score ->
            if (feedback) rating = score
            dismissAllowingStateLoss()
        }
    }

    /**
     * Fires on every dismissal, whether the form was submitted, closed or cancelled.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    /**
     * The form on layout fragment_feedback.
     */
    class FormFragment : FeedbackFragment<ViewBinding>() {
        /**
         * Builds the holder by hand from fragment_feedback: the ViewBinding lambda just returns
         * the inflated root, and each view the form base needs is found by id.
         */
        override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBindingHolder<ViewBinding> {
            val root = inflater.inflate(R.layout.fragment_feedback, container, false)
            return object : ViewBindingHolder<ViewBinding>(ViewBinding { root }) {
                // The only nullable view: the holder accepts a layout without a close button.
                override val closeButton: ImageView? = root.findViewById(R.id.feedback_close)
                override val submitButton: TextView = root.findViewById(R.id.feedback_submit)
                override val scoreTitle: TextView = root.findViewById(R.id.feedback_score_title)
                override val ratingBar: RatingBar = root.findViewById(R.id.feedback_rating)
                override val ratingLabel: TextView = root.findViewById(R.id.feedback_rating_label)
                override val scoreTagsLayout: FlexboxLayout = root.findViewById(R.id.feedback_score_tags)
                override val secondaryTitle: TextView = root.findViewById(R.id.feedback_secondary_title)
                override val secondaryTagsLayout: FlexboxLayout = root.findViewById(R.id.feedback_secondary_tags)
                override val messageInput: EditText = root.findViewById(R.id.feedback_message)
                override val counterView: TextView = root.findViewById(R.id.feedback_counter)
            }
        }
    }
}
