/*
 * Shows a configurable feedback form with three optional parts: a star rating with tags tied to
 * each score, a secondary tag questionnaire, and a free-text message. A per-scene config from
 * FeedbackParser decides which parts appear and which are required. A subclass supplies the
 * concrete views through ViewBindingHolder in onCreateView. onViewCreated then reads the
 * arguments, renders the config and binds listeners. On submit, the checked tags are collected
 * from the layouts, required parts are validated, and the data is sent through AssistantApi. The
 * outcome is reported to the host through resultCallback.
 */
package com.zenvivo.tellus.view.fragment.feedback

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import analytics.Analytics
import analytics.AnalyticsHolder
import app.common.FeedbackParser
import app.net.assistant.ApiListener
import app.net.assistant.AssistantApi
import utils.HandlerUtil
import utils.LogUtil
import utils.ToastUtil

import com.google.android.flexbox.FlexboxLayout
import com.zenvivo.tellus.bean.FeedBackDTO
import com.zenvivo.tellus.widget.HCAppCompatCheckedTextView

import io.aigaia.call.R

import org.json.JSONObject

/**
 * The subclass chooses the binding type K; all view access in this class goes through the holder,
 * never through K directly.
 */
abstract class FeedbackFragment<K : ViewBinding> : Fragment() {

    // productId
    private var productId: String? = null

    // 场景名称
    private var sceneName: String? = null

    // 反馈相关配置信息
    private var feedbackDto: FeedBackDTO? = null

    // ViewBinding持有者
    private var binding: ViewBindingHolder<K>? = null

    /**
     * Receives (false, 0) when the close button is tapped and (true, rating) only after a
     * successful submit. The rating is 0 when scoring is disabled. Nothing is invoked on a failed
     * submit.
     */
    var resultCallback: ((feedback: Boolean, score: Int) -> Unit)? = null

    /**
     * Must not return null: getBinding() uses !!, so a null holder throws as soon as onCreateView
     * reads the root.
     */
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBindingHolder<K>?

    private fun getBinding(): ViewBindingHolder<K> = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = createBinding(inflater, container)
        return getBinding().binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 获取传入的productId
        productId = arguments?.getString(ARG_KEY_FEEDBACK_PRODUCT_ID)
        // 获取传入的场景名称
        sceneName = arguments?.getString(ARG_KEY_FEEDBACK_SCENE_NAME)
        // 是否显示关闭
        val showClose = arguments?.getBoolean(ARG_KEY_SHOW_CLOSE) ?: false
        // closeButton is nullable so that layouts without a close button still work; the safe call
        // then does nothing.
        getBinding().closeButton?.visibility = if (showClose) View.VISIBLE else View.GONE
        // 获取对应场景的配置信息
        sceneName?.let {
            // If no scene name was passed, feedbackDto stays null, every enable flag below becomes
            // false, and all three sections are hidden.
            feedbackDto = FeedbackParser.instance.getFeedbackConfig(it)
        }
        // 获取传入的评分默认值
        val defRating: Int = arguments?.getInt(ARG_KEY_DEFAULT_RATING) ?: 0
        LogUtil.log(TAG, "onViewCreated() productId:${productId}, sceneName:${sceneName}, defRating:${defRating}\r\ndata:${feedbackDto}")
        // 设置反馈分数默认值
        getBinding().ratingBar.rating = defRating.toFloat()
        // The rating listener is bound only later in bindListeners, so setting the rating above
        // fires nothing; the label and tags are therefore refreshed explicitly here.
        updateRatingText(defRating)
        showScoreLabels(defRating)
        // 绑定配置信息
        feedbackDto?.let {
            getBinding().scoreTitle.text = it.scoreTip
            getBinding().secondaryTitle.text = it.secondaryTip
            renderSecondaryTags(it.secondaryLabel)
            if (it.userMessageTip.isNullOrEmpty()) {
                getBinding().messageInput.setHint(R.string.call_detail_feedback_prompt)
            } else {
                getBinding().messageInput.hint = it.userMessageTip
            }
        }
        // 各类反馈是否可用
        val scoreEnable = feedbackDto?.scoreEnable ?: false
        // These flags are applied after the tags are rendered, so they override the visibility
        // that renderSecondaryTags and showScoreLabels just set.
        val secondaryEnable = feedbackDto?.secondaryEnable ?: false
        val messageEnable = feedbackDto?.userMessageEnable ?: false
        // 评分控件
        getBinding().scoreTitle.visibility = if (scoreEnable) View.VISIBLE else View.GONE
        getBinding().ratingBar.visibility = if (scoreEnable) View.VISIBLE else View.GONE
        getBinding().ratingLabel.visibility = if (scoreEnable) View.VISIBLE else View.GONE
        getBinding().scoreTagsLayout.visibility = if (scoreEnable) View.VISIBLE else View.GONE
        // 问卷控件
        getBinding().secondaryTitle.visibility = if (secondaryEnable) View.VISIBLE else View.GONE
        getBinding().secondaryTagsLayout.visibility = if (secondaryEnable) View.VISIBLE else View.GONE
        // 输入控件
        getBinding().messageInput.visibility = if (messageEnable) View.VISIBLE else View.GONE
        getBinding().counterView.visibility = if (messageEnable) View.VISIBLE else View.GONE
        // The 300 here must match the limit given to MaxLengthFilter and the text written in
        // afterTextChanged.
        getBinding().counterView.text = "0/300"
        // 绑定事件处理器
        bindListeners()
    }

    private fun bindListeners() {
        // 关闭按钮点击事件
        getBinding().closeButton?.setOnClickListener {
            // Tells the host the form was dismissed without submitting.
            resultCallback?.invoke(false, 0)
        }
        // 评分控件交互事件
        getBinding().ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                val score = rating.toInt()
                updateRatingText(score)
                showScoreLabels(score)
            }
        // 输入控件焦点事件，获取焦点时显示字数，没有输入则不显示
        getBinding().messageInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                getBinding().counterView.visibility = View.VISIBLE
            } else {
                val inputData = getBinding().messageInput.text
                // Once focus is lost, the counter stays visible only while some text remains.
                if (inputData.isNullOrEmpty()) {
                    getBinding().counterView.visibility = View.GONE
                }
            }
        }
        // 输入控件的输入事件监听，限制了最大输入长度，达到最大长度时抖动字数提示，显示文字数量/最大长度
        val maxLengthFilter = MaxLengthFilter(300) {
            shakeAnimation()
        }
        // Assigning the array replaces any filters set on the EditText in the layout.
        getBinding().messageInput.filters = arrayOf(maxLengthFilter)
        getBinding().messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val length = if (s != null) s.length else 0
                getBinding().counterView.text = "${length}/300"
            }
        })
        // 提交按钮点击事件
        getBinding().submitButton.setOnClickListener {
            submitFeedback()
        }
    }

    /**
     * Only scores 2 to 5 have their own text; 0, 1 and any other value fall into the else branch.
     */
    private fun updateRatingText(score: Int) {
        getBinding().ratingLabel.setText(
            when (score) {
                5 -> R.string.call_detail_rating_very_satisfied
                4 -> R.string.call_detail_rating_satisfied
                3 -> R.string.call_detail_rating_average
                2 -> R.string.call_detail_rating_dissatisfied
                else -> R.string.call_detail_rating_very_dissatisfied
            }
        )
    }

    // 根据评分显示对应的标签
    private fun showScoreLabels(score: Int) {
        // find takes the first config entry whose score matches, so later duplicates for the same
        // score are ignored. An unmatched score renders an empty list, which hides the layout.
        val labels = feedbackDto?.scoreConfig?.find {
            it.score == score
        }?.label
        if (labels != null) {
            renderScoreTags(labels)
        } else {
            renderScoreTags(emptyList())
        }
    }

    /**
     * Secondary tags get a fixed width so that three fit per row. removeAllViews prevents
     * duplicates if this runs again.
     */
    private fun renderSecondaryTags(tags: List<String>?) {
        val tagsLayout = getBinding().secondaryTagsLayout
        if (tags.isNullOrEmpty()) {
            tagsLayout.visibility = View.GONE
            return
        }
        tagsLayout.visibility = View.VISIBLE
        tagsLayout.removeAllViews()
        val context = tagsLayout.context
        val horizontalLrMarginPx =
            resources.getDimensionPixelOffset(R.dimen.dialogue_detail_rating_flexbox_margin_horizontal)
        val horizontalSpaceMarginPx =
            resources.getDimensionPixelOffset(R.dimen.dialogue_detail_rating_tag_margin_horizontal)
        // Subtracts the two outer margins and four tag gaps, then splits the rest by three.
        // Example: screen 1080, outer margin 48, gap 12 gives (1080 − 96 − 48) / 3 = 312 px per
        // tag.
        val tagWidth =
            (getScreenWidth(context) - 2 * horizontalLrMarginPx - 4 * horizontalSpaceMarginPx) / 3
        for (tag in tags) {
            createTagView(tagsLayout, tag, tagWidth, 0)
        }
    }

    /**
     * Score tags wrap their text with horizontal padding. They are rebuilt on every rating change,
     * so earlier selections in this layout are lost.
     */
    private fun renderScoreTags(tags: List<String>?) {
        val tagsLayout = getBinding().scoreTagsLayout
        if (tags.isNullOrEmpty()) {
            tagsLayout.visibility = View.GONE
            return
        }
        tagsLayout.visibility = View.VISIBLE
        tagsLayout.removeAllViews()
        val padding =
            resources.getDimensionPixelOffset(R.dimen.dialogue_detail_rating_tag_padding_horizontal)
        for (tag in tags) {
            createTagView(tagsLayout, tag, ViewGroup.LayoutParams.WRAP_CONTENT, padding)
        }
    }

    /**
     * Builds one single-line, ellipsized checkable tag and adds it to the layout. Its checked
     * state only changes through the click toggle, and getCheckedTags reads that state back at
     * submit.
     */
    private fun createTagView(
        tagsLayout: FlexboxLayout,
        tag: String?,
        tagLayoutWidth: Int,
        paddingSize: Int
    ): TextView {
        val context = tagsLayout.context
        val tagView = HCAppCompatCheckedTextView(context)
        tagView.setBackgroundResource(R.drawable.bg_dialogue_detail_rating_tags)
        tagView.gravity = Gravity.CENTER
        tagView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        tagView.maxLines = 1
        tagView.ellipsize = TextUtils.TruncateAt.END
        val fontSize =
            resources.getDimensionPixelOffset(R.dimen.font_size_content)
        // The dimension is already in pixels, so PX units avoid scaling the size a second time.
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
        tagView.setTextColor(
            ContextCompat.getColorStateList(
                context,
                R.color.color_dialogue_detail_rating_tags
            )
        )
        val tagLayoutHeight =
            resources.getDimensionPixelOffset(R.dimen.dialogue_detail_rating_tag_height)
        val layoutParams = FlexboxLayout.LayoutParams(tagLayoutWidth, tagLayoutHeight)
        tagView.text = tag
        tagView.setPadding(paddingSize, 0, paddingSize, 0)
        tagView.setOnClickListener {
            tagView.toggle()
        }
        tagsLayout.addView(tagView, layoutParams)
        return tagView
    }

    private fun shakeAnimation() {
        val shakeOffset = requireContext().resources.getDimensionPixelOffset(R.dimen.content_2dp).toFloat()
        // Moves horizontally between −2dp and +2dp. With repeatCount 2 in REVERSE mode, three 150
        // ms passes run, about 450 ms in total.
        val shakeAnimation = TranslateAnimation(-shakeOffset, shakeOffset, 0f, 0f)
        shakeAnimation.duration = 150
        shakeAnimation.repeatCount = 2
        shakeAnimation.repeatMode = Animation.REVERSE
        // Clearing first restarts the shake when the limit is hit again while an animation is
        // still running.
        getBinding().counterView.clearAnimation()
        getBinding().counterView.startAnimation(shakeAnimation)
    }

    private fun submitFeedback() {
        // The analytics event is sent before validation, so taps rejected by the required checks
        // are also tracked.
        Analytics.track(
            if (sceneName == CALL_DETAIL) {
                AnalyticsHolder.instance.callDetailFeedbackSubmit()
            } else {
                AnalyticsHolder.instance.feedbackSubmit()
            }
        )
        // 各类反馈是否可用
        val scoreEnable = feedbackDto?.scoreEnable ?: false
        val secondaryEnable = feedbackDto?.secondaryEnable ?: false
        val messageEnable = feedbackDto?.userMessageEnable ?: false
        // 各类型反馈是否必填
        val scoreRequired = feedbackDto?.scoreRequired ?: false
        val secondaryRequired = feedbackDto?.secondaryRequired ?: false
        val messageRequired = feedbackDto?.userMessageRequired ?: false
        // 收集各类反馈数据
        val rating = if (scoreEnable) getBinding().ratingBar.rating.toInt() else 0
        val scores = if (scoreEnable) getCheckedTags(getBinding().scoreTagsLayout) else emptyList()
        if (scoreRequired) {
            // A required score needs both a non-zero rating and at least one checked score tag.
            // For example, 4 stars with no tag checked shows the required toast and sends nothing.
            if (rating == 0 || scores.isEmpty()) {
                ToastUtil.showToast(R.string.feedback_toast_required)
                return
            }
        }
        val secondaries = if (secondaryEnable) getCheckedTags(getBinding().secondaryTagsLayout) else emptyList()
        if (secondaryRequired && secondaries.isEmpty()) {
            ToastUtil.showToast(R.string.feedback_toast_required)
            return
        }
        // The message is sent untrimmed; isBlank only rejects an empty or whitespace-only text
        // when a message is required.
        val usermessage = if (messageEnable) getBinding().messageInput.text.toString() else ""
        if (messageRequired && usermessage.isBlank()) {
            ToastUtil.showToast(R.string.feedback_toast_required)
            return
        }
        // 提交反馈数据
        AssistantApi.submitFeedback(
            feedbackDto?.feedbackName ?: "",
            productId,
            rating,
            scores,
            secondaries,
            usermessage,
            object : ApiListener {
                override fun onSuccess(msg: String?, data: JSONObject?) {
                    ToastUtil.showToast(R.string.feedback_toast_thanks)
                    // Reports the same rating that was submitted, which is 0 when scoring is
                    // disabled.
                    resultCallback?.invoke(true, rating)
                }

                override fun onFailure(code: Int, message: String?) {
                    // Shows the server-provided message as is, which may be null.
                    ToastUtil.showToast(message)
                }

                override fun onStart() {}
            })
    }

    /**
     * Walks the children in layout order. Views that are not AppCompatCheckedTextView cast to null
     * and are skipped.
     */
    private fun getCheckedTags(layout: FlexboxLayout): List<String> {
        val count = layout.childCount
        val checkedTags = mutableListOf<String>()
        for (i in 0 until count) {
            val tagView = layout.getChildAt(i) as? AppCompatCheckedTextView
            val isChecked = tagView?.isChecked ?: false
            if (isChecked) checkedTags.add(tagView?.text.toString())
        }
        return checkedTags
    }

    /**
     * Returns the display width in pixels, which the secondary tag width calculation depends on.
     */
    private fun getScreenWidth(context: Context): Int {
        val point = Point()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(point)
        return point.x
    }

    /**
     * Each subclass maps these properties to the views in its own layout. closeButton is the only
     * optional one.
     */
    abstract class ViewBindingHolder<T : ViewBinding>(val binding: T) {
        abstract val closeButton: ImageView?
        abstract val submitButton: TextView
        abstract val scoreTitle: TextView
        abstract val ratingBar: RatingBar
        abstract val ratingLabel: TextView
        abstract val scoreTagsLayout: FlexboxLayout
        abstract val secondaryTitle: TextView
        abstract val secondaryTagsLayout: FlexboxLayout
        abstract val messageInput: EditText
        abstract val counterView: TextView
    }

    /**
     * Keeps the platform length limit from LengthFilter and adds a callback for input attempted
     * when no room is left.
     */
    class MaxLengthFilter(maxLength: Int, private val onOutOfMaxLengthListener: () -> Unit) :
        InputFilter.LengthFilter(maxLength) {

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val originLength = dest?.length ?: 0
            val replaceLength = dend - dstart
            // This is the length left after removing the span being replaced. Example: 300 chars
            // with 5 selected gives 295, so 5 chars are available and there is no shake.
            val currentInputLength = originLength - replaceLength
            val currentAvailableLength = this.max - currentInputLength
            val inputLength = source?.length ?: 0
            // 已达到最大长度时继续输入，通知监听者
            if (inputLength > 0) {
                if (currentAvailableLength == 0) {
                    // The listener is deferred through HandlerUtil.post instead of being called
                    // inside filter.
                    HandlerUtil.post { onOutOfMaxLengthListener() }
                }
            }
            // The parent LengthFilter does the actual truncation to max.
            return super.filter(source, start, end, dest, dstart, dend)
        }
    }

    companion object {
        private const val TAG = "FeedbackFragment"

        /**
         * sceneName is compared with this value to choose the call-detail analytics event over the
         * generic one.
         */
        private const val CALL_DETAIL = "Call Details"

        /**
         * Keys the host sets in the fragment arguments before the fragment is shown. Missing keys
         * fall back to null, false or 0.
         */
        const val ARG_KEY_FEEDBACK_PRODUCT_ID = "arg_key_feedback_product_id"
        const val ARG_KEY_FEEDBACK_SCENE_NAME = "arg_key_feedback_scene_name"
        const val ARG_KEY_SHOW_CLOSE = "arg_key_show_close"
        const val ARG_KEY_DEFAULT_RATING = "arg_key_default_rating"
    }
}
