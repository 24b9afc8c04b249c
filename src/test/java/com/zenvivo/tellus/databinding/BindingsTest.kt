/*
 * Inflates four layouts through their generated view binding classes. Inflate and bind throw when
 * a view the binding looks up is missing, so getting through them is the check.
 */
package com.zenvivo.tellus.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import io.aigaia.call.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun layoutsHoldEveryViewTheirBindingsLookUp() {
        val app = RuntimeEnvironment.getApplication().also { AppUtils.init(it) }
        val inflater = LayoutInflater.from(app)
        val parent = FrameLayout(app)
        ListItemDialogueRecordsCallForwardingGuidanceBinding.inflate(inflater, parent, true)
        ViewDialogueRefreshHeaderBinding.inflate(inflater, parent, true)
        ViewDialogueRefreshFooterBinding.inflate(inflater, parent, true)
        // This layout is inflated with attachToParent false and bound afterwards, so it is not one
        // of parent's three children.
        val title = ListItemDialogueRecordsTitleBinding.bind(inflater.inflate(R.layout.list_item_dialogue_records_title, parent, false))
        // The layout's root view is the one its binding exposes as contentLayout.
        assertEquals(title.root, title.contentLayout)
        assertEquals(3, parent.childCount)
    }
}
