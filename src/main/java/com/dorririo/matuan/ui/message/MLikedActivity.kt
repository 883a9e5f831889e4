/*
 * Shows a list of like notifications, or att-like notifications when the intent carries type 20,
 * backed by MessageViewModel. The initial load, pull-to-refresh and load-more all ask the view
 * model for data and pass this activity as the DataListener. Results come back through
 * onDataLoaded or onError, which stop the refresh spinner and then replace or append the adapter
 * items, or show a toast. A long press on a row opens a delete dialog; a confirmed delete removes
 * the row and may show an empty tip. Leaving through the back button or system back first marks
 * everything read.
 */
package com.dorririo.matuan.ui.message

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.dialog.MamaMessageDeleteDialog
import com.dorririo.matuan.ui.message.holder.MessageAttLikeHolder
import com.dorririo.matuan.ui.message.holder.MessageEmptyHolder
import com.dorririo.matuan.ui.message.holder.MessageLikeHolder
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.databinding.ActivityMessageLikedBinding
import unnamed.AttLikeReadEvent
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import androidx.core.content.ContextCompat
import unnamed.DataListener
import org.greenrobot.eventbus.EventBus
import unnamed.FlowAdapter
import unnamed.LikeSession
import unnamed.LongValue
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.TipItem
import unnamed.ToastUtils

class MLikedActivity : BaseMamaActivity(), DataListener<Any> {
    private lateinit var binding: ActivityMessageLikedBinding
    private lateinit var flowAdapter: FlowAdapter
    /**
     * Holds the count returned by the most recent loadLiked callback, whether it came from the
     * initial load or from a pull-to-refresh.
     */
    private var unreadLikeCount = 0L
    val viewModel: MessageViewModel by viewModels()

    // Message type from the intent: 10 for likes, 20 for att-likes
    private val dataType: Int? by lazy {
        // When the extra is absent or not an Int, the safe cast yields null and the elvis turns it
        // into 10, so the value is never actually null.
        intent?.extras?.get("__intent_data") as? Int ?: 10
    }

    /**
     * Type 10 gives "likenotify" and every other value gives "attlikenotify"; the result is also
     * handed to the adapter as the "__post_from" extra.
     */
    override fun getPageName(): String {
        return dataType?.let {
            if (it == 10) "likenotify" else "attlikenotify"
        } ?: "attlikenotify"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageLikedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupRecycler()

        binding.backButton.setOnClickListener {
            markAllRead()
            finish()
        }
        // Only type 20 replaces the title; any other type keeps the title set by the layout.
        dataType?.takeIf { it == 20 }?.apply {
            binding.topTitle.text = resources.getString(R.string.notify_menu_attlike)
        }
    }

    /**
     * Marks everything read before the default back handling finishes the activity, so system back
     * behaves like the toolbar back button.
     */
    override fun onBackPressed() {
        markAllRead()
        super.onBackPressed()
    }

    /**
     * Calls updateReadState with the type and 1, then posts a zero-valued event on the default
     * EventBus: LongValue for likes and AttLikeReadEvent for att-likes. Any other type does
     * nothing.
     */
    fun markAllRead() {
        val dataType = dataType ?: return
        if (dataType == 10) {
            viewModel.updateReadState(10, 1)
            EventBus.getDefault().post(LongValue(0L))
        } else if (dataType == 20) {
            viewModel.updateReadState(20, 1)
            EventBus.getDefault().post(AttLikeReadEvent(0L))
        }
    }

    private fun setupRecycler() {
        // Each row gets a 0.5dp bottom gap, and onDraw fills that gap from 70dp in to the parent's
        // right edge. For example, at density 2 the gap is 1px and the line starts at 140px.
        binding.messageList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val dividerColor = ContextCompat.getColor(this@MLikedActivity, R.color.CL)
            private val dividerPaint = Paint().apply {
                color = dividerColor
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.bottom = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0.5f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)

                val childCount = parent.childCount
                // Only children currently attached to the RecyclerView get a divider, so
                // off-screen rows are never drawn.
                for (index in 0..childCount - 1) {
                    val child = parent.getChildAt(index)
                    c.drawRect(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            70f,
                            Resources.getSystem().displayMetrics
                        ),
                        child.bottom.toFloat() - TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            0.5f,
                            Resources.getSystem().displayMetrics
                        ),
                        parent.width.toFloat(),
                        child.bottom.toFloat(),
                        dividerPaint
                    )
                }
            }
        })

        // Every LikeSession maps to MessageLikeHolder when the type is 10. Otherwise it maps to
        // MessageAttLikeHolder, so one list never mixes the two row styles.
        val dispatcher = object : BaseFlowAdapter.HolderResolver<LikeSession>() {
            override fun resolveHolderClass(data: LikeSession): Class<out FlowHolder<*>> {
                return dataType?.let {
                    if (it == 10) MessageLikeHolder::class.java else MessageAttLikeHolder::class.java
                } ?: MessageAttLikeHolder::class.java
            }
        }
        flowAdapter = FlowAdapter.Builder.with().apply {
            add(MessageLikeHolder::class.java)
            add(MessageEmptyHolder::class.java)
            add(MessageAttLikeHolder::class.java)
        }.build()

        flowAdapter.registerResolver(LikeSession::class.java, dispatcher)
        flowAdapter.putExtra("__post_from", getPageName())
        // In the dialog, the first callback does nothing and the second one runs the delete. A
        // null result counts as 0, and only a positive result removes the row and shows the toast.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<MessageLikeHolder>() {
            override fun onViewHolderBound(holder: MessageLikeHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnLongClickListener {
                    MamaMessageDeleteDialog.showDeleteDialog(this@MLikedActivity, {

                    }, {
                        // The holder's current data is read when the user confirms, so the item
                        // deleted is the one bound at that moment.
                        val data = holder.data
                        viewModel.deleteLikeSession(data) {
                            if ((it ?: 0) > 0) {
                                ToastUtils.show(getString(R.string.message_interact_deleted))
                                flowAdapter.removeItem(data)
                                showEmptyHint()
                            }
                        }
                    })
                    // Returning true consumes the long click, so no ordinary click fires after it.
                    true
                }
            }
        })
        // This repeats the same delete flow for att-like rows, because callbacks are registered
        // per holder class.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<MessageAttLikeHolder>() {
            override fun onViewHolderBound(holder: MessageAttLikeHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnLongClickListener {
                    MamaMessageDeleteDialog.showDeleteDialog(this@MLikedActivity, {

                    }, {
                        val data = holder.data
                        viewModel.deleteLikeSession(data) {
                            if ((it ?: 0) > 0) {
                                ToastUtils.show(getString(R.string.message_interact_deleted))
                                flowAdapter.removeItem(data)
                                showEmptyHint()
                            }
                        }
                    })
                    true
                }
            }
        })

        // Items run top to bottom in a vertical list that is not reversed.
        binding.messageList.setLayoutManager(
            LinearLayoutManager(
                applicationContext,
                RecyclerView.VERTICAL,
                false
            )
        )
        binding.messageList.setAdapter(flowAdapter)

        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The current time is the upper bound for a refresh. The unread like count passed
                // back is kept in unreadLikeCount.
                viewModel.loadLiked(System.currentTimeMillis(), dataType ?: 10, this@MLikedActivity) {
                    unreadLikeCount = it
                }
            }

            // The time of the last item serves as the paging cursor. If the last item is not a
            // LikeSession, such as the empty tip, no request is made and only the loading state is
            // stopped.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val obj = flowAdapter.getItem(flowAdapter.itemCount - 1)
                if (obj is LikeSession) {
                    viewModel.loadLikedMore(obj.time, dataType ?: 10, this@MLikedActivity)
                } else {
                    Mama.finishRefreshOrLoad(binding.refreshLayout)
                }
            }
        })

        // Starts the first load once the adapter and listeners are in place, so its results have
        // an adapter to fill.
        callRefreshLikeMessage()
    }

    /**
     * Stops whichever refresh or load-more animation is running before showing the error, so the
     * layout does not stay stuck loading.
     */
    override fun onError(th: Throwable) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        ToastUtils.showError(th)
    }

    /**
     * append decides whether the new items go after the existing ones or replace the whole list.
     */
    override fun onDataLoaded(data: List<Any>, append: Boolean) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        if (append) {
            flowAdapter.appendItems(data)
        } else {
            flowAdapter.setItems(data)
        }
    }

    /**
     * This makes the same request as onRefresh, using the current time as the upper bound, but it
     * is started from code rather than by a pull gesture.
     */
    fun callRefreshLikeMessage() {
        viewModel.loadLiked(System.currentTimeMillis(), dataType ?: 10, this) {
            unreadLikeCount = it
        }
    }

    /**
     * Runs after a deletion. Only when no items remain is the list replaced with a single TipItem
     * carrying the empty message.
     */
    fun showEmptyHint() {
        if (flowAdapter.items.isEmpty()) {
            val result = mutableListOf<Any>()
            val tip = TipItem()
            tip.text = "妳还没收到点亮和收藏消息哦~"
            result += tip
            flowAdapter.setItems(result)
        }
    }

    /**
     * Adds nothing to the base handling of cached data.
     */
    override fun onCacheLoaded(what: Int, data: List<Any>) {
        super.onCacheLoaded(what, data)
    }
}
