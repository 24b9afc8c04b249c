/*
 * Adapts a list of BannerDataBean to the banner library: onCreateHolder inflates one page layout
 * and keeps its three views, and onBindView fills them from the bean's resource ids. Every page
 * gets the same click callback, supplied by the caller.
 */
package com.zenvivo.tellus.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.adapter.BannerAdapter
import com.zenvivo.tellus.bean.BannerDataBean
import io.aigaia.call.R

/**
 * The guide's pages: image, title and text; a tap on a page runs onPageClick.
 */
class GuideBannerAdapter(data: MutableList<BannerDataBean>, private val onPageClick: () -> Unit) :
    BannerAdapter<BannerDataBean, GuideBannerAdapter.PageHolder>(data) {

    /**
     * Looks the views up once per inflated page, so binding only sets values.
     */
    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_guide_image)
        val title: TextView = view.findViewById(R.id.tv_guide_title)
        val content: TextView = view.findViewById(R.id.tv_guide_content)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_guide_banner, parent, false))

    override fun onBindView(holder: PageHolder, data: BannerDataBean, position: Int, size: Int) {
        // The bean holds resource ids, not text or bitmaps; setText with an int resolves a string
        // resource.
        holder.image.setImageResource(data.imageRes)
        holder.title.setText(data.titleRes)
        holder.content.setText(data.contentRes)
        // The listener ignores position and size, so each page triggers the same action.
        holder.itemView.setOnClickListener { onPageClick() }
    }
}
