/*
 * Shows a three-page guide banner whose images depend on the app language, and stores
 * is_show_guide as false. The base class gets the binding from inflateBinding; initData then fills
 * the banner and writes the preference.
 */
package com.zenvivo.tellus.view.activity

import com.zenvivo.tellus.bean.BannerDataBean
import com.zenvivo.tellus.databinding.ActivityGuideBinding
import com.zenvivo.tellus.view.base.BaseBindingActivity
import io.aigaia.call.R
import language.LanguageStore
import systembar.SystemBarUtil
import storage.SpHelper

class GuideActivity : BaseBindingActivity<ActivityGuideBinding>() {
    private var mBinding: ActivityGuideBinding? = null
    /**
     * Returns status bar mode 1 and makes the status bar transparent as a side effect; inside
     * apply, this is the Int 1, so the activity must be named as this@GuideActivity.
     */
    override fun getStatusBarMode(): Int =
        1.apply { SystemBarUtil.setStatusBarTransparent(this@GuideActivity) }

    override fun inflateBinding(): ActivityGuideBinding {
        mBinding = ActivityGuideBinding.inflate(layoutInflater)
        // The non-null assertion cannot fail because mBinding was assigned on the line above.
        return mBinding!!
    }

    override fun initData() {
        // Only the exact code "zh" selects the Chinese images, so a value such as "zh-CN" gets the
        // default ones.
        val languageFlag = LanguageStore.getLanguage() == "zh"

        // Drawable ids: the Chinese guide image when the language is zh, otherwise the default one
        val data = mutableListOf(
            BannerDataBean(
                if (languageFlag) 2131165533 else 2131165530,
                R.string.guide_title_one,
                R.string.guide_content_one
            ),
            BannerDataBean(
                if (languageFlag) 2131165535 else 2131165532,
                R.string.guide_title_two,
                R.string.guide_content_two
            ),
            BannerDataBean(
                if (languageFlag) 2131165534 else 2131165531,
                R.string.guide_title_three,
                R.string.guide_content_three
            )
        )
        // The preference is written even if the binding is null and no banner is shown.
        mBinding?.bannerView?.setBannerData(this, data)
        SpHelper.putBoolean("hc_sp_info", "is_show_guide", false)
    }
}
