/*
 * Binds a member search result row with avatar and name and opens that member's page when tapped.
 * The row click and the callback given to setMemberName both lead to gotoMemberPage.
 * gotoMemberPage builds the intent, tags it with the "search-user" page source and starts it from
 * the holder's context.
 */
package com.dorririo.matuan.ui.search.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.setMemberName
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.search.model.SearchViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.AnalyticUtils
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemSearchMemberBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class SearchMemberHolder(view: View) : BaseMamaViewHolder<Member>(view) {
    private val binding = ItemSearchMemberBinding.bind(view)

    private val viewModel by lazy {
        ViewModelProvider((context as ViewModelStoreOwner)).get(SearchViewModel::class.java)
    }

    private fun gotoMemberPage(member: Member) {
        val context = getContext()
        val intent = Intent(context, MemberActivity::class.java).apply {
            // MemberActivity receives the whole member under "__intent_data".
            putExtra("__intent_data", member)
        }
        AnalyticUtils.addPageSource(intent, null, "search-user")
        // Without an activity in front the start needs a new task
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // startActivity with an options bundle exists only from API 16 (Jelly Bean), so older
        // devices take the plain call; with a null bundle both calls act the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }

    override fun onBindData(member: Member) {
        itemView.setOnClickListener { gotoMemberPage(member) }
        ImageLoader.loadAvatar(binding.image, member)
        with(binding.name) {
            text = member.name
            // The name text is set first, then setMemberName gets the member's relation and a
            // callback that also opens the member page.
            setMemberName(this@SearchMemberHolder.context, this, member, member.relation) { gotoMemberPage(member) }
        }
    }

    override fun onUpdateData(data: Member): Boolean {
        return false
    }
}
