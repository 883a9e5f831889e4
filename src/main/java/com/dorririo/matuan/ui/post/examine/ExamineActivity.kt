/*
 * Shows posts awaiting review in a horizontal pager and lets the reviewer send a status (2, 3 or
 * 4) for the page on screen. ExamineViewModel does the work: loadRemote's listener fills
 * ExamineAdapter and the reviewed-count label, and submit's callback updates the count, then
 * either moves to the next page or fetches a new batch from the last page. A modal LoadingDialog
 * is shown before each request and dismissed in the callbacks. An adapter data observer shows or
 * hides the empty view whenever the list is replaced.
 */
package com.dorririo.matuan.ui.post.examine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.databinding.ActivityExamineBinding
import unnamed.BaseMamaActivity
import unnamed.ExamineViewHolder
import unnamed.LoadingDialog
import unnamed.PageScaleTransformer
import unnamed.PostListListener
import unnamed.PostListResponse
import unnamed.ToastUtils
import androidx.viewpager2.widget.CompositePageTransformer

@SuppressLint("SetTextI18n")
class ExamineActivity : BaseMamaActivity() {
    private lateinit var binding: ActivityExamineBinding
    private val viewModel by viewModels<ExamineViewModel>()
    private val adapter = ExamineAdapter()

    /**
     * Success replaces the whole adapter list, with null posts treated as empty, and updates the
     * count. Error shows a toast and puts the message into the empty view. Both branches dismiss
     * the dialog.
     */
    private fun loadPosts() {
        LoadingDialog.show(this)

        viewModel.loadRemote(object : PostListListener {
            override fun onSuccess(result: PostListResponse) {
                binding.assesCount.text = "已审 ${result.assesCount}"
                adapter.setPosts(result.posts ?: emptyList())
                LoadingDialog.dismiss(this@ExamineActivity)
            }

            override fun onError(throwable: Throwable) {
                LoadingDialog.dismiss(this@ExamineActivity)
                ToastUtils.showError(throwable)
                binding.emptyView.showError("动态都审核完了，明天再来吧\n谢谢团子的支持~", throwable)
            }
        })
    }

    /**
     * With no posts loaded this reloads instead of submitting, so a tap on an empty screen acts as
     * a refresh.
     */
    private fun trySend(status: Int) {
        if (adapter.itemCount < 1) {
            LoadingDialog.show(this)
            loadPosts()
            return
        }
        // Keeps getPost from indexing past the list, for example when currentItem is left over
        // from a longer batch.
        if (binding.pager.currentItem >= adapter.itemCount) return
        val post = adapter.getPost(binding.pager.currentItem)

        LoadingDialog.show(this)
        // On the last page the dialog stays up through loadPosts, which dismisses it itself. On
        // earlier pages it is dismissed in the callback.
        viewModel.submit(
            post.id,
            status,
            call = { assesCount ->
                binding.assesCount.text = "已审 ${assesCount}"
                if (binding.pager.currentItem == adapter.itemCount - 1) {
                    // to load new posts
                    loadPosts()
                } else {
                    LoadingDialog.dismiss(this@ExamineActivity)
                    if (adapter.itemCount > 1) {
                        // Moves one page forward, clamped to the last index. With 5 posts and
                        // current page 2 it goes to 3; it can never exceed index 4.
                        binding.pager.setCurrentItem((adapter.itemCount - 1).coerceAtMost(binding.pager.currentItem + 1), true)
                    }
                }
            },
            error = {
                LoadingDialog.dismiss(this@ExamineActivity)
                ToastUtils.showError(it)
            }
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit and must be assigned here before any listener or callback touches
        // it.
        binding = ActivityExamineBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        val transform = CompositePageTransformer()
        transform.addTransformer(PageScaleTransformer())

        binding.pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.pager.setPageTransformer(transform)
        binding.pager.adapter = adapter

        // setPosts calls notifyDataSetChanged, which lands in onChanged. Zero items shows
        // emptyView and any other count hides it. Only onChanged is overridden, so range
        // notifications would not toggle it.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                binding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        })

        // The three buttons differ only in the status number sent to the server.
        binding.status3Button.setOnClickListener {
            trySend(3)
        }

        binding.status2Button.setOnClickListener {
            trySend(2)
        }

        binding.status4Button.setOnClickListener {
            trySend(4)
        }

        loadPosts()
    }

    /**
     * Keeps its own list of posts; each page inflates item_examine and is bound through
     * ExamineViewHolder.
     */
    class ExamineAdapter : RecyclerView.Adapter<ExamineViewHolder>() {
        private val posts = ArrayList<Post>()

        fun getPost(i: Int): Post = posts[i]

        override fun onBindViewHolder(holder: ExamineViewHolder, position: Int) = holder.bind(posts[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamineViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_examine, parent, false)
            return ExamineViewHolder(view)
        }

        override fun getItemCount(): Int = posts.size

        /**
         * The previous batch is dropped rather than appended to.
         */
        fun setPosts(data: List<Post>) {
            this.posts.clear()
            if (data.isNotEmpty()) {
                this.posts.addAll(data)
            }
            notifyDataSetChanged()
        }
    }

}
