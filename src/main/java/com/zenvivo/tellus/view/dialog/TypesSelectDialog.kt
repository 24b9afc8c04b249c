/*
 * Lets the user choose, for one source, which notification types and custom tags are notified,
 * shown in a bottom sheet. onViewCreated splits the stored selection, puts an add entry at the
 * front of the tag list and calls renderTags, which clears the flex row and inflates one chip per
 * tag through addTypeView. Chip clicks, the two mode toggles, adding a tag and deleting one all
 * edit the shared selectedTypes and allTags lists and then send the whole selection at once
 * through saveTypes. Tag edits are ignored while notificationMode is 0, and add and delete change
 * the lists only after their server call succeeds.
 */
package com.zenvivo.tellus.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.net.assistant.ApiCallback
import app.net.assistant.ApiListener
import app.net.assistant.AssistantApi

import app.common.ResourceUtils
import app.common.onClick

import com.google.android.flexbox.FlexboxLayout
import com.zenvivo.tellus.model.IntentBean
import com.zenvivo.tellus.view.activity.dialogue.BaseBottomSheetDialog
import com.zenvivo.tellus.widget.HCTextView

import io.aigaia.call.R

import org.json.JSONObject

import ui.InputDialog

import utils.LogUtil
import utils.ToastUtil

/**
 * currentTags is a ';'-separated list of selected names. notificationMode 0 shows the
 * all-notifications option as chosen, and any other value shows the custom option (see
 * onViewCreated).
 */
class TypesSelectDialog(private var allTags: MutableList<IntentBean>, private val currentTags :String, private val sourceId :Int, private var notificationMode :Int) : BaseBottomSheetDialog() {

    /** What the system re-creates a shown sheet with, without its tags: it closes (see onCreate). */
    constructor() : this(mutableListOf(), "", 0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A re-created sheet closes; the types row opens it again with the tags read afresh.
        if (savedInstanceState != null) dismiss()
    }

    /**
     * These are the highlighted layouts of the two mode options. Exactly one is visible:
     * onViewCreated sets which one, and setupModeToggles swaps them.
     */
    private var allNotificationSelect: View? = null
    private var partialNotificationsSelect: View? = null

    /**
     * Built in onViewCreated by splitting currentTags on ';', so it can hold empty strings: "A;;B"
     * gives [A, "", B]. That is why counts and saves filter out empty entries. Being lateinit, it
     * must not be read before onViewCreated.
     */
    private lateinit var selectedTypes: MutableList<String>
    /**
     * Holds one inflated chip per entry of allTags. renderTags rebuilds it from scratch.
     */
    private var flexTypes: FlexboxLayout? = null
    private var allNotifications: View? = null
    private var customNotifications: View? = null

    private var allNotificationsCheck : ImageView? = null
    private var customNotificationsCheck : ImageView? = null

    /**
     * Null or empty input does nothing. Otherwise the tag is sent to the server. Only on success
     * is it inserted at index 1, right after the add entry that onViewCreated put at index 0, and
     * then selected, saved and redrawn. Failure codes other than the two matched below get only
     * the base callback's handling.
     */
    private fun addCustomTag(input: String?) {
        input?.let { tag ->
            if (tag.isEmpty()) return
            AssistantApi.addCustomIntent(tag, sourceId, object : ApiCallback<String?>() {
                override fun onSuccess(
                    dataJson: JSONObject?,
                    msg: String?
                ) {
                    allTags.add(1, IntentBean(tag, 1, sourceId,""))
                    selectedTypes.add(tag)
                    saveTypes()
                    renderTags()
                }

                override fun onFailure(code: Int, errMsg: String?) {
                    super.onFailure(code, errMsg)
                    when (code) {
                        100200001 -> {
                            //标签格式不对，请修改后重新添加
                            ToastUtil.show(R.string.tag_format_error)
                        }
                        100200002 -> {
                            //标签已存在
                            ToastUtil.show(R.string.tag_repeat)
                        }
                    }
                }
            })

        }
    }

    /**
     * Inflates one chip and wires it by intentType: 0 is a selectable type, 1 is a custom tag that
     * can also be deleted, and -1 is the add entry. Any other value gets no styling or click
     * handling but is still added to the row. Each chip is added with wrap-content width and a
     * fixed height.
     */
    private fun addTypeView(itemData: IntentBean) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.custom_type_item, null, false)
        val customAdd = rootView.findViewById<ImageView>(R.id.custom_add)
        val customDelete = rootView.findViewById<ImageView>(R.id.custom_delete)
        val deleteZone = rootView.findViewById<View>(R.id.delete_zone)
        val customType = rootView.findViewById<HCTextView>(R.id.custom_type)
        when (itemData.intentType) {
            0 -> {
                //通知类型
                customType.text = itemData.intent
                customDelete.visibility = View.GONE
                customAdd.visibility = View.GONE
                updateItemStyle(itemData, rootView, customType)
                rootView.onClick {
                    if (notificationMode != 0) {
                        // Deselecting is refused when it would leave at most zero non-empty
                        // selections. With [A, B], removing A works, and then removing B shows
                        // only_one_left.
                        if (selectedTypes.contains(itemData.intent)) {
                            val select = selectedTypes.filter { it.isNotEmpty() }
                            if (select.size <= 1) {
                                ToastUtil.show(R.string.only_one_left)
                                return@onClick
                            }
                            selectedTypes.remove(itemData.intent)
                        } else {
                            selectedTypes.add(itemData.intent)
                        }
                        // The style is refreshed in place rather than through renderTags, so the
                        // chip keeps its position and listeners.
                        updateItemStyle(itemData, rootView, customType)
                        saveTypes()
                    }
                }
            }
            1 -> {
                //自定义标签
                customDelete.visibility = View.VISIBLE
                customAdd.visibility = View.GONE
                deleteZone.visibility = View.VISIBLE
                customType.text = itemData.intent
                updateItemStyle(itemData, rootView, customType)
                // The delete icon has a selected and a default image that follow the selection
                // state, both here and on every click.
                if (selectedTypes.contains(itemData.intent)) {
                    customDelete.setImageResource(R.drawable.dialogue_detail_tag_delete_selected)
                } else {
                    customDelete.setImageResource(R.drawable.dialogue_detail_tag_delete_default)
                }
                rootView.onClick {
                    if (notificationMode != 0) {
                        if (selectedTypes.contains(itemData.intent)) {
                            val select = selectedTypes.filter { it.isNotEmpty() }
                            if (select.size <= 1) {
                                ToastUtil.show(R.string.only_one_left)
                                return@onClick
                            }
                            selectedTypes.remove(itemData.intent)
                            customDelete.setImageResource(R.drawable.dialogue_detail_tag_delete_default)
                        } else {
                            selectedTypes.add(itemData.intent)
                            customDelete.setImageResource(R.drawable.dialogue_detail_tag_delete_selected)
                        }
                        updateItemStyle(itemData, rootView, customType)
                        saveTypes()
                    }
                }
                deleteZone.onClick {
                    if (notificationMode != 0) {
                        // Deletion is refused whenever one or fewer non-empty selections remain,
                        // whether or not this tag is one of them. Otherwise the server call runs,
                        // and TagDeleteCallback changes the lists only on success.
                        val select = selectedTypes.filter { it.isNotEmpty() }
                        if (select.size <= 1) {
                            ToastUtil.show(R.string.only_one_left)
                            return@onClick
                        }
                        AssistantApi.deleteCustomIntent(itemData.intent, sourceId, TagDeleteCallback(this@TypesSelectDialog,itemData))
                    }
                }
            }
            -1 -> {
                //添加
                rootView.background = ResourceUtils.getDrawable(R.drawable.custom_add_bg)
                customDelete.visibility = View.GONE
                deleteZone.visibility = View.GONE
                customAdd.visibility = View.VISIBLE
                customType.text = getString(R.string.tags_add_title)
                // showInputDialog itself returns while notificationMode is 0, so the add chip does
                // nothing in that mode.
                rootView.setOnClickListener {
                    showInputDialog(it)
                }
            }
        }
        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelOffset(R.dimen.dp_32))
        flexTypes?.addView(rootView, params)
    }

    /**
     * Keeps the dialog so it can update it after the server confirms a delete: the tag leaves
     * allTags and selectedTypes, the row is redrawn, and the smaller selection is saved.
     * renderTags skips drawing once the sheet is no longer added, but the save still goes out. A
     * failure is only logged, leaving the lists and chips unchanged.
     */
    private  class TagDeleteCallback(private val dialog: TypesSelectDialog,private val bean: IntentBean): ApiListener {
        override fun onSuccess(msg: String?, dataJson: JSONObject?) {
            dialog.allTags.remove(bean)
            dialog.selectedTypes.remove(bean.intent)
            dialog.renderTags()
            dialog.saveTypes()
        }

        override fun onFailure(code: Int, errMsg: String?) {
            LogUtil.log("TypesSelectDialog", "errmsg $errMsg")
        }

        override fun onStart() {
        }

    }

    /**
     * Opens an InputDialog whose entered text goes to addCustomTag through onTagEntered. Without a
     * context, nothing is shown.
     */
    private fun showInputDialog(view: View) {
        if (notificationMode == 0) return
        val dialog = context?.let { InputDialog(it, R.style.InputDialogTransTheme) { tag ->
            onTagEntered(tag)
        } }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    private fun onTagEntered(tag: String) {
        addCustomTag(tag)
    }

    /**
     * Background and text color depend only on whether the tag's name is in selectedTypes.
     * Selection is therefore by name, and two entries with the same name share one state.
     */
    private fun updateItemStyle(itemData: IntentBean, rootView: View, customType: HCTextView) {
        if (selectedTypes.contains(itemData.intent)) {
            rootView.background = ResourceUtils.getDrawable(R.drawable.custom_type_item_bg)
            customType.setTextColor(ResourceUtils.getColor(R.color.color_1876FF))
        } else {
            rootView.background = ResourceUtils.getDrawable(R.drawable.custom_type_item_unselect_bg)
            customType.setTextColor(ResourceUtils.getColor(R.color.color_black_alpha_88))
        }
    }

    /**
     * Each option sets notificationMode, swaps which highlighted layout and check icon show, and
     * saves at once. Chips read notificationMode when clicked, so switching to 0 freezes them
     * without a redraw.
     */
    private  fun setupModeToggles() {
        allNotifications?.onClick {
            notificationMode = 0
            allNotificationSelect?.visibility = View.VISIBLE
            partialNotificationsSelect?.visibility = View.GONE
            allNotificationsCheck?.setImageResource(R.drawable.selected_circle)
            customNotificationsCheck?.setImageResource(R.drawable.unselected_circle)
            saveTypes()
        }
        customNotifications?.onClick {
            notificationMode = 1
            allNotificationSelect?.visibility = View.GONE
            partialNotificationsSelect?.visibility = View.VISIBLE
            customNotificationsCheck?.setImageResource(R.drawable.selected_circle)
            allNotificationsCheck?.setImageResource(R.drawable.unselected_circle)
            saveTypes()
        }
    }

    private fun renderTags() {
        // A reply that arrives after the sheet has closed has nothing to redraw.
        if (!isAdded) return
        val context = flexTypes?.context
        val marginRatingTag = resources.getDimensionPixelOffset(R.dimen.dp_24)
        val ratingItemHorizontalMargin = resources.getDimensionPixelOffset(R.dimen.dialogue_detail_rating_tag_margin_horizontal)
        val ratingItemWidth: Int =
            (getScreenWidth(context) - marginRatingTag * 2 - ratingItemHorizontalMargin * 4) / 3
        // Chips are inflated in the order of allTags, so the add entry at index 0 comes first and
        // tags added later at index 1 follow it.
        flexTypes?.removeAllViews()
        allTags.forEach { tag ->
            addTypeView(tag)
        }
    }

    private class SaveTypesCallback :ApiCallback<String?>() {
        override fun onSuccess(dataJson: JSONObject?, msg: String?) {

        }
    }

    /**
     * Sends the non-empty selected names joined by ';' together with sourceId and the current
     * mode, so [A, "", B] is sent as "A;B". SaveTypesCallback does nothing with a successful
     * reply.
     */
    private fun saveTypes(){
        val select = selectedTypes.filter { it.isNotEmpty() }
        val intents = select.joinToString(";")
        AssistantApi.saveNoticeIntent(intents,sourceId, notificationMode, SaveTypesCallback())
    }

    /**
     * Reads the default display's width in pixels through the window service.
     */
    fun getScreenWidth(context: Context?): Int {
        val outPoint = Point()
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(outPoint)
        return outPoint.x
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setupLayoutParams(layoutParams: CoordinatorLayout.LayoutParams) {
        super.setupLayoutParams(layoutParams)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.NO_GRAVITY
        view?.background = resources.getDrawable(R.drawable.service_dialog_top_round_white)
    }

    /**
     * Binds the views and shows the mode option chosen by the constructor. It then builds
     * selectedTypes before renderTags, since chips read it while being styled. The add entry is
     * inserted at index 0 of allTags, which addCustomTag relies on when it puts new tags at index
     * 1. setupModeToggles runs last, once the check views are bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialogClose = view.findViewById<View>(R.id.types_dialog_close)
        // dismissAllowingStateLoss lets the close button work even after the host's state has been
        // saved.
        dialogClose.onClick { dismissAllowingStateLoss() }
        allNotificationSelect = view.findViewById(R.id.all_notification_select)
        partialNotificationsSelect = view.findViewById(R.id.partial_notifications_select)
        flexTypes = view.findViewById(R.id.flex_types)
        allNotifications = view.findViewById(R.id.all_notifications)
        allNotificationsCheck = view.findViewById(R.id.all_notifications_check)
        customNotifications = view.findViewById(R.id.custom_notifications)
        customNotificationsCheck = view.findViewById(R.id.custom_notifications_check)
        if (notificationMode == 0) {
            allNotificationsCheck?.setImageResource(R.drawable.selected_circle)
            allNotificationSelect?.visibility = View.VISIBLE
            partialNotificationsSelect?.visibility = View.GONE
        } else {
            customNotificationsCheck?.setImageResource(R.drawable.selected_circle)
            allNotificationSelect?.visibility = View.GONE
            partialNotificationsSelect?.visibility = View.VISIBLE
        }
        selectedTypes = currentTags.split(";").toMutableList()
        flexTypes?.removeAllViews()
        if(allTags.isEmpty()) {
            allTags = mutableListOf()
        }
        allTags.add(0, IntentBean(getString(R.string.custom_text), -1,-1))
        renderTags()
        setupModeToggles()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot false, the container only supplies layout parameters, and the view is
        // returned unattached.
        return LayoutInflater.from(context).inflate(R.layout.types_select_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object
}
