/*
 * Turns a banner, its indicator and a "next" text button into a guided pager whose last step
 * activates the account through AccountManager. The banner gets its adapter, indicator, page
 * listener and button handler only in setBannerData. The page listener and the click handler share
 * currentPosition, so a tap always moves on from the page last reported as selected. The other
 * setters only change the banner's height, the indicator's height, or add more page listeners.
 */
package com.zenvivo.tellus.widget

import account.AccountManager
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zenvivo.tellus.bean.BannerDataBean
import com.zenvivo.tellus.databinding.BannerDataViewBinding
import com.zenvivo.tellus.view.adapter.GuideBannerAdapter
import com.youth.banner.listener.OnPageChangeListener
import app.common.ResourceUtils
import app.common.ViewClickBinder
import io.aigaia.call.R

class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates with attach set to true, so the views are added to this layout the first time any
     * method reads binding.
     */
    private val binding by lazy { BannerDataViewBinding.inflate(LayoutInflater.from(context), this, true) }

    /**
     * Index of the page last selected, or last moved to by the button; it starts at 0 to match
     * setStartPosition(0).
     */
    private var currentPosition = 0

    fun setBannerData(activity: Activity, dataList: MutableList<BannerDataBean>) {
        with(binding.banner) {
            // The lambda given to the adapter calls AccountManager.activate with the same activity
            // that setBannerData receives.
            setAdapter(GuideBannerAdapter(dataList) {
                AccountManager.activate(activity)
            })
            setIndicator(binding.indicator, false)
        }
        binding.banner.setStartPosition(0)
        binding.banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only the last index shows the activate label. With 3 pages, position 2 shows
                // guide_btn_active_now and positions 0 and 1 show hi_call_continue. With an empty
                // list, size - 1 is -1, so no position matches.
                if (position == dataList.size - 1) {
                    binding.tvNext.text = ResourceUtils.getStringWithContext(R.string.guide_btn_active_now, activity)
                } else {
                    binding.tvNext.text = ResourceUtils.getStringWithContext(R.string.hi_call_continue, activity)
                }
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        with(binding.tvNext) {
            ViewClickBinder.bindClick(this) {
                // On the last page a tap activates the account. On earlier pages it only advances:
                // with 3 pages at position 1, a tap moves to 2, and onPageSelected then relabels
                // the button.
                if (currentPosition == dataList.size - 1) {
                    AccountManager.activate(activity)
                }
                ++currentPosition
                binding.banner.setCurrentItem(currentPosition)
            }
        }
    }

    fun setBannerHeight(height: Int) {
        val params = binding.banner.layoutParams
        // The height applies only when the banner's params are LinearLayout.LayoutParams; other
        // params are left as they are.
        if (params is LinearLayout.LayoutParams) {
            params.height = height
            params
        } else {
            null
        }?.also {
            // Assigning layoutParams again makes the view request a new layout, so the new height
            // takes effect.
            binding.banner.layoutParams = it
        }
    }

    fun setIndicatorHeight(height: Int) {
        // If indicatorConfig is null, the call is skipped and nothing changes.
        binding.banner.indicatorConfig?.setHeight(height)
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener?) {
        // A null listener is ignored. A non-null one is added next to the listener that
        // setBannerData installs, not in place of it.
        listener?.let {
            binding.banner.addOnPageChangeListener(it)
        }
    }

}
