/*
 * Binds one avatar choice into a list cell and shows whether it is selected. onBindData first
 * resets the image and sets the base picture. It then calls onUpdateData to set the selection
 * background, tag and plus marker. Last, it calls loadSelfAvatar, which can hide the plus marker
 * again once a file image has loaded.
 */
package com.dorririo.matuan.ui.enter.holder

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import java.io.File
import unnamed.AvatarItem
import com.dorririo.matuan.databinding.ItemAvatarSelectBinding

// Avatar type 0 shows a built-in drawable, type 1 shows a picture loaded from a local file.
class EnterAvatarHolder(view: View) : BaseMamaViewHolder<AvatarItem>(view) {
    var binding = ItemAvatarSelectBinding.bind(view)

    override fun onBindData(data: AvatarItem) {
        // Clearing any pending Glide request and the drawable first keeps a reused cell from
        // showing, or later receiving, the previous item's image.
        Glide.with(getContext()).clear(binding.avatar)
        binding.avatar.setImageDrawable(null)
        if (data.type == 0) {
            if (data.resId != 0) {
                binding.avatar.setImageDrawable(getContext().getDrawable(data.resId))
            }
        } else {
            binding.selfPlus.visibility = View.VISIBLE
        }
        onUpdateData(data)
        loadSelfAvatar()
    }

    override fun onUpdateData(data: AvatarItem): Boolean {
        if (data.selected) {
            binding.avatarBg.visibility = View.VISIBLE
        } else {
            // When not selected, the plus marker is shown only for type 1; when selected, it keeps
            // whatever visibility it already had.
            binding.selfPlus.visibility = if (data.type == 0) View.GONE else View.VISIBLE
            binding.avatarBg.visibility = View.GONE
        }
        // The tag appears only for a type 1 item that has a non-blank path, even if that file no
        // longer exists.
        if (data.path.isNullOrBlank().not() && data.type == 1) {
            binding.selfTag.visibility = View.VISIBLE
        } else {
            binding.selfTag.visibility = View.GONE
        }
        // Type 0 never shows the plus marker, whatever the selection branch set.
        if (data.type == 0) {
            binding.selfPlus.visibility = View.GONE
        }
        return true
    }

    fun loadSelfAvatar() {
        if (getData().type == 1) {
            val path = getData().path
            if (path.isNullOrBlank().not()) {
                val file = File(path)
                if (file.exists()) {
                    // Both caches are skipped, so a file replaced at the same path is decoded
                    // again rather than served from cache; circleCrop renders it round.
                    val options = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                    Glide.with(getContext()).load(file).apply(options).into(binding.avatar)
                    binding.selfPlus.visibility = View.GONE
                } else {
                    // A missing file or a blank path leaves the plus marker visible in place of an
                    // image.
                    binding.selfPlus.visibility = View.VISIBLE
                }
            } else {
                binding.selfPlus.visibility = View.VISIBLE
            }
        }
    }
}
