/*
 * Shows a topic picker: a vertical list of topic groups, each with its own inner list of tag
 * views, where tapping a tag reports its Topic to a LocationSelectListener and closes the dialog.
 * setupViews binds the layout, animates the close button and builds the adapter through
 * initTagList. It then fills that adapter twice through GroupViewModel, first from locally cached
 * topics and then from a fresh fetch, and each result is handed to setItems. The companion show()
 * sets the listener, the maximum height and the optional dismiss listener before showing, and
 * onSheetDismiss forwards to that dismiss listener.
 */
package com.dorririo.matuan.ui.publish

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.publish.holder.TopicGroupHolder
import com.dorririo.matuan.ui.publish.holder.TopicTagHolder
import com.dorririo.matuan.ui.publish.videomodel.GroupViewModel
import unnamed.BaseDialog
import unnamed.BaseDialogFragment
import unnamed.BaseFlowAdapter
import androidx.core.view.animation.PathInterpolatorCompat
import unnamed.BibleDataListener
import com.dorririo.matuan.databinding.DialogGroupSelectBinding
import unnamed.DisplayUtils
import unnamed.FlowAdapter
import unnamed.LocationSelectListener
import unnamed.ToastUtils
import unnamed.TopicGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.fragment.app.FragmentActivity

class TopicSelectDialog(context: Context) : BaseDialog(context) {
    lateinit var binding: DialogGroupSelectBinding

    private var adapter: FlowAdapter? = null

    private var listener: LocationSelectListener<Topic>? = null

    private var dismissListener: BaseDialogFragment.OnDismissListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_group_select

    /**
     * The lazy ViewModel casts context to ViewModelStoreOwner, so the dialog must be built with
     * such a context, as show() does with a FragmentActivity. Any other context fails with a
     * ClassCastException on first use.
     */
    private val viewModel: GroupViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(
            GroupViewModel::class.java
        )
    }


    override fun dismiss() {
        super.dismiss()
    }

    override fun setupViews() {
        super.setupViews()
        binding = DialogGroupSelectBinding.bind(contentView)
        binding.close.setOnClickListener {
            dismiss()
        }
        // Alpha and rotation share one 350 ms cubic-bezier curve and play together, so the close
        // button fades in while turning one full circle.
        val valueInterpolator = PathInterpolatorCompat.create(0.5f, 0.0f, 0.6f, 1f)
        val alpha = ObjectAnimator.ofFloat(binding.close, "alpha", 0f, 1f)
        alpha.duration = 350
        alpha.interpolator = valueInterpolator
        val rotation = ObjectAnimator.ofFloat(binding.close, "rotation", 0f, 360f)
        rotation.duration = 350
        rotation.interpolator = valueInterpolator
        AnimatorSet().apply {
            play(alpha).with(rotation)
            start()
        }
        // initTagList must run before the two loads below, because their callbacks write into
        // adapter, and while it is null the safe calls silently drop the items.
        initTagList()

        // 从上次本地缓存中读取话题
        viewModel.loadCachedPublishTopics {
            it?.let {
                adapter?.setItems(it)
            }
        }

        // 拉取最新话题
        viewModel.getAllGroups(object : BibleDataListener<TopicGroup> {
            override fun onError(throwable: Throwable) {
                ToastUtils.showError(throwable)
            }

            override fun onDataLoaded(list: List<TopicGroup>, append: Boolean) {
                // The append flag is not read, so each delivery is passed to setItems as a full
                // list.
                adapter?.setItems(list)
            }
        })
    }

    override fun onSheetDismiss() {
        super.onSheetDismiss()
        dismissListener?.onDismiss()
    }

    fun initTagList() {
        val builder = FlowAdapter.Builder.with()
        builder.add(TopicGroupHolder::class.java)
        adapter = builder.build()
        binding.tagList.run {
            layoutManager = LinearLayoutManager(this@TopicSelectDialog.context)
            adapter = this@TopicSelectDialog.adapter
        }
        // Clicks are wired when a group holder is bound, as the holder builds a new inner tag
        // adapter at each bind: that adapter gets a callback that sets one listener per tag view.
        adapter?.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TopicGroupHolder>() {
            override fun onViewHolderBound(holder: TopicGroupHolder) {
                super.onViewHolderBound(holder)
                holder.tagAdapter?.addItemViewBinderCallback(object :
                    BaseFlowAdapter.ItemViewBinderCallback<TopicTagHolder>() {
                    override fun onViewHolderCreated(tagHolder: TopicTagHolder) {
                        super.onViewHolderCreated(tagHolder)
                        tagHolder.itemView.setOnClickListener {
                            listener?.also {
                                // The cast assumes that every tag holder's data is a Topic.
                                it.onLocationSelected(tagHolder.data as Topic)
                            }
                            dismiss()
                        }
                    }
                })
            }
        })
    }


    companion object Companion {

        fun show(
            activity: FragmentActivity,
            listener: LocationSelectListener<Topic>,
            dismissListener: BaseDialogFragment.OnDismissListener? = null
        ) {
            try {
                // Any exception while building or showing is caught and only printed, so on
                // failure nothing appears to the user.
                val sheet = TopicSelectDialog(activity)
                sheet.listener = listener
                sheet.setMaxHeight(DisplayUtils.maxDialogHeight())
                dismissListener?.also {
                    sheet.dismissListener = it
                }
                sheet.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
