/*
 * Binds a post's media into an image grid. Each bind builds a fresh PostImageAdapter for the post,
 * sets it up with the page extras and a JSON object holding pid and tid, and then fills the grid
 * with the post's media items of type 1 or 2. The AutoPlayItem callbacks only log the adapter
 * position and report true.
 */
package com.dorririo.matuan.ui.post.detail

import android.net.Uri
import android.util.Log
import android.view.View
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.ui.media.image.PostImageAdapter
import com.zhihu.android.sugaradapter.FlowHolder
import org.json.JSONObject
import unnamed.AutoPlayItem
import com.dorririo.matuan.databinding.ItemDetailImageBinding
import unnamed.DetailImage

class DetailImageHolder(view: View) : FlowHolder<DetailImage>(view), AutoPlayItem {
    var binding = ItemDetailImageBinding.bind(view)

    private lateinit var gridAdapter: PostImageAdapter

    /**
     * These are read from parentAdapter once per holder. Later changes to those values are not seen.
     */
    private val from: String? by lazy {
        // Each extra is cast to String?, so a non-null value of another type stored under either
        // key throws on first read.
        parentAdapter.getExtra("__post_from_page") as String?
    }

    private val rootPage: String? by lazy {
        parentAdapter.getExtra("__view_from") as String?
    }

    val logTag = "autoplay_post"

    val emptyView: View?
        get() = null

    override fun onPausePlay(pos: Int): Boolean {
        Log.e(logTag, "onPausePlay: ${adapterPosition}")
        return true
    }

    override fun onResumePlay(pos: Int): Boolean {
        Log.e(logTag, "onResumePlay: ${adapterPosition}")
        return true
    }

    override fun checkPlay(pos: Int): Boolean {
        return true
    }

    override fun onBindData(images: DetailImage) {
        gridAdapter = PostImageAdapter(images.post)
        // The pid and tid are passed to the adapter's setup along with from and rootPage, which
        // are resolved from the parent adapter on the first bind.
        JSONObject().apply {
            put("pid", images.post.id)
            put("tid", images.post.tid)
        }.also {
            gridAdapter.setUp(from, rootPage, "post", it)
        }
        binding.gridImages.setAdapter(gridAdapter)
        val mediaList = images.post.mediaList
        if (mediaList != null && mediaList.isNotEmpty()) {
            val imageList = ArrayList<Image>()
            val gifList = mutableListOf<Uri>()
            mediaList.forEach {
                // Items of any other type are skipped; for example, types [1, 3, 2] give an
                // imageList of two items.
                when {
                    it.type == 2 -> {
                        imageList.add(it)
                        if (it.origin != null) {
                            gifList.add(Uri.parse(it.origin!!.url))
                        }
                    }
                    it.type == 1 -> imageList.add(it)
                }
            }
            // Only a single image gets explicit grid sizing, and it is applied before the data is
            // set.
            if (imageList.size == 1) {
                PostImageAdapter.sizeSingleImage(binding.gridImages, imageList)
            }
            binding.gridImages.setImagesData(imageList)
        } else {
            binding.gridImages.visibility = View.GONE
        }
    }

    override fun onUpdateData(data: DetailImage): Boolean {
        return false
    }
}
