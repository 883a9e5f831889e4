/*
 * Shows a popup grid of AttLike options read from the "attlike_list" array in MamaConfig.config
 * and sends the chosen one for a post through PostViewModel. The constructor inflates the layout,
 * builds a five-column FlowAdapter and fills it from config. bindData must run before taps have
 * any effect: it supplies the post id, the author id, the already chosen AttLike entries and the
 * result callbacks. Tapping an item runs through tryActionWithLogin, which sends the request at
 * once if signed in or after login otherwise. Tapping an item that is already liked cancels;
 * tapping any other item posts it.
 */
package com.dorririo.matuan.ui.attrlike

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.databinding.LayoutAttrSelectBinding
import com.dorririo.matuan.ui.attrlike.holder.AttSelectHolder
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.post.model.PostViewModel
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AccountHolder
import unnamed.AttLikeResult
import unnamed.BaseFlowAdapter
import unnamed.XlogHelper
import unnamed.FlowAdapter
import unnamed.JsonMapper
import unnamed.LoginAction as LoginRouter
import unnamed.AnalyticUtils
import unnamed.ToastUtils
import androidx.fragment.app.FragmentActivity

class AttrOpView(context: Context) : PopupWindow(context) {
    private var adapter: FlowAdapter? = null
    private var pid: Long = 0
    private var success: (AttLikeResult) -> Unit = {}
    private var error: (Throwable) -> Unit = {}
    lateinit var viewModel: PostViewModel
        private set

    private var postMid: Long = 0


    private lateinit var rootView: View
    private lateinit var binding: LayoutAttrSelectBinding
    private var likes: List<AttLike>? = null
    private var curPage: String? = null
    private var fromPage: String? = null

    init {
        init(context)
    }

    fun init(context: Context) {
        // The context must implement ViewModelStoreOwner, or the cast throws. The PostViewModel is
        // scoped to that owner, so other code that gets it from the same owner gets the same
        // instance.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(PostViewModel::class.java)

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_attr_select, null, false)
        contentView = rootView
        binding = LayoutAttrSelectBinding.bind(rootView)
        // A tap on the root area outside the list dismisses the popup.
        binding.root.setOnClickListener { this.dismiss() }
        // Consumes clicks on the list so they don't reach the root's dismiss handler
        binding.attrList.setOnClickListener(NoOpClickListener)

        val builder = FlowAdapter.Builder.with()
        builder.add(AttSelectHolder::class.java)
        adapter = builder.build()

        binding.attrList.layoutManager = GridLayoutManager(context, 5)
        binding.attrList.adapter = adapter
        binding.attrList.addItemDecoration(ItemSpacingDecoration())

        adapter?.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<AttSelectHolder>() {
            override fun onViewHolderBound(holder: AttSelectHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnClickListener {
                    // pid stays 0 until bindData sets it, so taps before binding are ignored.
                    if (pid == 0L) return@setOnClickListener
                    if (holder.data.liked) {
                        tryActionWithLogin(context, curPage ?: "other") {
                            // Only pid is passed here, not the tapped item's id. On success the
                            // caller's callback runs and the popup closes.
                            viewModel.postAttLikeCancel(pid, fromPage, curPage, { result ->
                                success(result)
                                dismiss()
                            }, { e ->
                                ToastUtils.showError(e)
                                error(e)
                            })
                        }
                    } else {
                        tryActionWithLogin(context, curPage ?: "other") {
                            viewModel.postAttLike(pid, holder.data.id, fromPage, curPage, { result ->
                                if (result.attLikes != null && result.attLiked != null) {
                                    success(result)
                                    dismiss()
                                    // The toast is skipped when the post's author is the signed-in
                                    // user.
                                    if (postMid != AccountHolder.getUserId()) {
                                        ToastUtils.show(context.resources.getString(R.string.att_toast))
                                    }
                                }
                            }, { e ->
                                ToastUtils.showError(e)
                                error(e)
                            })
                        }
                    }
                }
            }
        })

        // If the config is null or the key is not a JSONArray, the adapter gets no items and the
        // grid stays empty.
        val attlike_list = if (MamaConfig.config != null) {
            MamaConfig.config!!.opt("attlike_list") as? JSONArray
        } else {
            null
        }
        if (attlike_list != null && attlike_list.length() >= 0) {
            val list = ArrayList<AttLike>()
            for (i in 0 until attlike_list.length()) {
                // Each element must be a JSONObject or the cast throws, and that would fail
                // construction because init runs from the init block.
                list.add(JsonMapper.fromJson(attlike_list.get(i) as JSONObject, AttLike::class.java))
            }
            adapter?.setItems(list)
        }
    }

    /**
     * Runs [action] right away when signed in, otherwise opens the login screen
     * and runs it once login completes.
     */
    private fun tryActionWithLogin(context: Context, page: String, action: () -> Unit) {
        try {
            if (AuthManager.isLoggedIn()) {
                action()
            } else {
                val activity = Mama.getActivityFromContext(context)
                // If the activity isn't a FragmentActivity, no login screen opens and the action is dropped.
                if (activity is FragmentActivity) {
                    val intent = Intent(context, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "attlike")
                    AnalyticUtils.addPageSource(intent, null, page)
                    // The action runs in LoginRouter's completion callback, so the request is sent
                    // only after login.
                    LoginRouter(activity, intent) { action() }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * Stores the post context and callbacks used by the item click handler, then marks
     * already-chosen items. For example, likes with id 3 and config items with ids 1, 3 and 5 set
     * liked on item 3 only.
     */
    fun bindData(
        pid: Long,
        postMid: Long,
        likes: List<AttLike>?,
        call: (AttLikeResult) -> Unit,
        error: (Throwable) -> Unit,
        fromPage: String?,
        curPage: String?
    ) {
        this.pid = pid
        this.postMid = postMid
        this.likes = likes

        success = call
        this.error = error
        this.fromPage = fromPage
        this.curPage = curPage

        // Each entry in likes is compared with every adapter item by id. Matching items get liked
        // set to true, and no item is set back to false here.
        likes?.forEach { like ->
            adapter?.items?.forEach { i ->
                (i as? AttLike)?.let { att ->
                    if (like.id == att.id) att.liked = true
                }
            }
        }

        // The whole list is refreshed so bound holders redraw with the updated liked flags.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Only delegates to PopupWindow and adds no behavior.
     */
    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
        super.setOnDismissListener(onDismissListener)
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    /**
     * Adds vertical spacing between grid cells, with no horizontal offset.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Uses the system display metrics, not the view's. At a density of 2.0 this gives 12px
            // on top and, below, 8px on the bottom.
            outRect.top = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                Resources.getSystem().displayMetrics
            ).toInt()
            outRect.bottom = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    }
}
