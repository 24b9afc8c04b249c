package com.zenvivo.tellus.view.activity.dialogue

import android.graphics.Color
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that opens fully expanded; subclasses size the sheet in setupLayoutParams.
 */
open class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    open fun setupLayoutParams(layoutParams: CoordinatorLayout.LayoutParams) {}

    override fun onStart() {
        super.onStart()
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val layoutParams = sheet.layoutParams as CoordinatorLayout.LayoutParams
        setupLayoutParams(layoutParams)
        sheet.layoutParams = layoutParams
        // The content view carries the sheet's background.
        sheet.setBackgroundColor(Color.TRANSPARENT)
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
