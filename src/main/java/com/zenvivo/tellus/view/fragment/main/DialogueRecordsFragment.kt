/*
 * Serves as a view over DialogueRecordsViewModel: user actions call into the view model, and its
 * LiveData values drive the views. createContentView builds the refresh layout with a custom
 * header and footer, sets up the list and adapter, and starts observing; loadData then asks for
 * the first refresh. Pull-to-refresh and load-more stop spinning only when loading turns false.
 * Detail pages open for a result, so a changed record can be patched in place, and any other
 * return reloads the list.
 */
package com.zenvivo.tellus.view.fragment.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import language.LanguagePopup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppBootstrap
import app.common.LanguageUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.zenvivo.tellus.databinding.ViewDialogueRefreshFooterBinding
import com.zenvivo.tellus.databinding.ViewDialogueRefreshHeaderBinding
import com.zenvivo.tellus.view.activity.call.PhoneVerifyStepOneActivity
import com.zenvivo.tellus.view.activity.dialogue.DialogueDetailActivity
import com.zenvivo.tellus.view.base.BaseFragment
import com.zenvivo.tellus.view.fragment.main.adapter.DialogueListAdapter
import io.aigaia.call.R
import language.LanguageStore

/**
 * The records tab: pull to refresh, scroll to load more, open a record's detail and take its
 * read and refuse state back on return.
 */
class DialogueRecordsFragment : BaseFragment() {
    /**
     * ViewModelProvider(this) scopes it to the fragment, so it outlives each view and keeps its
     * data when the view is rebuilt.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(DialogueRecordsViewModel::class.java) }
    /**
     * lateinit: set in createContentView and read by observers, which run only while the view
     * exists.
     */
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var headerBinding: ViewDialogueRefreshHeaderBinding

    /**
     * Lazy and held by the fragment, so one adapter is reused when the view is rebuilt; its
     * callbacks forward to the view model or start activities.
     */
    private val adapter by lazy {
        DialogueListAdapter(
            onRecordClick = {
                startActivityForResult(DialogueDetailActivity.createIntent(requireContext(), it.sessionCode), REQUEST_DETAIL)
            },
            onLanguageClick = ::showLanguagePopup,
            onGuideVerify = { viewModel.openPhoneVerify(requireActivity()) },
            onGuideEnable = { PhoneVerifyStepOneActivity.start(requireContext(), null, null, false) },
            onGuideClose = { viewModel.onStart() }
        )
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialogue_records, container, false)
        refreshLayout = view.findViewById(R.id.srl_dialogue_records)
        // The header binding is kept as a field because the unread count is later written into it;
        // the footer is configured once here.
        headerBinding = ViewDialogueRefreshHeaderBinding.inflate(inflater, refreshLayout, false)
        val footerBinding = ViewDialogueRefreshFooterBinding.inflate(inflater, refreshLayout, false)
        footerBinding.tvNoMore.setText(R.string.records_no_more)
        refreshLayout.setRefreshHeader(RefreshHeaderWrapper(headerBinding.root))
        refreshLayout.setRefreshFooter(RefreshFooterWrapper(footerBinding.root))
        // A pull calls refreshRecords without the true flag that loadData and the empty-text tap
        // pass.
        refreshLayout.setOnRefreshListener { viewModel.refreshRecords() }
        refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }
        view.findViewById<RecyclerView>(R.id.rv_dialogue_records).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        val permissionTip = view.findViewById<TextView>(R.id.tv_dialogue_records_permission)
        permissionTip.setOnClickListener { viewModel.checkContactPermission(requireActivity()) }
        val emptyText = view.findViewById<TextView>(R.id.tv_dialogue_records_empty)
        emptyText.setOnClickListener { viewModel.refreshRecords(true) }
        // Observers use viewLifecycleOwner, so they stop with the view and are added again for the
        // next view.
        observe(permissionTip, emptyText)
        return view
    }

    private fun observe(permissionTip: TextView, emptyText: TextView) {
        viewModel.loading.observe(viewLifecycleOwner) {
            // Both gestures are ended on false, whichever one started the load; true changes
            // nothing here.
            if (!it) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        }
        viewModel.emptyState.observe(viewLifecycleOwner) {
            // null hides the text; 2 shows the error string, and any other value shows the empty
            // string.
            emptyText.visibility = if (it == null) View.GONE else View.VISIBLE
            emptyText.setText(if (it == 2) R.string.base_status_error else R.string.records_empty)
        }
        viewModel.guideVisible.observe(viewLifecycleOwner) { adapter.setGuideShown(it) }
        viewModel.contactPermissionDenied.observe(viewLifecycleOwner) {
            permissionTip.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.unreadCount.observe(viewLifecycleOwner) {
            // The count is formatted into records_new_calls in the refresh header.
            headerBinding.tvNewCall.text = getString(R.string.records_new_calls, it)
        }
        // Each emission replaces the whole list in the adapter.
        viewModel.shownRecords.observe(viewLifecycleOwner) { adapter.setRecords(it) }
    }

    override fun loadData() {
        // Runs after every view creation, not only the first.
        viewModel.refreshRecords(true)
    }

    override fun onResume() {
        super.onResume()
        // Every return to the tab is passed on to the view model.
        viewModel.onResume()
    }

    private fun showLanguagePopup(anchor: View) {
        // The popup gets the current language and calls back with the item picked.
        LanguagePopup(requireContext()).show(anchor, LanguageUtil.getCurrentLanguage()) { item ->
            LanguageStore.save(item.code)
            // The code is saved before reinit and restart, so the restarted app reads the new
            // language.
            AppBootstrap.reinit()
            LanguageUtil.restartApp()
        }
    }

    /**
     * A changed record comes back with its read and refuse state; any other return (a deleted
     * record among them) reloads the list.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the detail page are handled.
        if (requestCode != REQUEST_DETAIL) return
        // A missing extra gives null, which sends the result to the reload branch.
        val code = data?.getStringExtra("result_extra_code")
        // Example: RESULT_OK, type 1 and code "abc" patch record "abc" in place, then schedule a
        // refresh; back with RESULT_CANCELED or type 0 reloads at once. Missing read and refuse
        // extras default to read true and refuse false.
        if (resultCode == Activity.RESULT_OK && data?.getIntExtra("result_extra_type", 0) == 1 && code != null) {
            viewModel.updateRecordStatus(
                code,
                data.getBooleanExtra("result_extra_read", true),
                data.getBooleanExtra("result_extra_refuse", false)
            )
            // The patch shows immediately; the refresh timing is left to the view model.
            viewModel.scheduleRecordsRefresh()
        } else {
            viewModel.refreshRecords()
        }
    }

    companion object {
        /**
         * Matched in onActivityResult.
         */
        private const val REQUEST_DETAIL = 1001
    }
}
