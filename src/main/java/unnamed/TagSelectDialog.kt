package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The bible page's tag dialog: one page of tags (TagSelectFragment) per tag group, a row of group
 * names above them, opened on the given group with the current tag marked. Tapping a tag reports
 * it and the group's index to the listener and closes the dialog.
 */
class TagSelectDialog : DialogFragment(), PositionListener {

    interface OnTagSelectListener {
        fun onTagSelected(lastTag: TagModel, index: Int)
    }

    private var sections: List<Section> = emptyList()
    private var selected: TagModel? = null
    private var startIndex = 0
    private var listener: OnTagSelectListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val titles = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val pager = ViewPager(context).apply { id = View.generateViewId() }
        sections.forEachIndexed { index, section ->
            titles.addView(TextView(context).apply {
                text = section.sectionName
                gravity = Gravity.CENTER
                setPadding(24, 24, 24, 24)
                setOnClickListener { pager.currentItem = index }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(titles)
        root.addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = sections.size

            override fun getItem(position: Int): Fragment =
                TagSelectFragment.newInstance(this@TagSelectDialog, sections[position], selected)
        }
        pager.currentItem = startIndex.coerceIn(0, (sections.size - 1).coerceAtLeast(0))
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onPositionChanged(tag: TagModel, position: Int) {
        listener?.onTagSelected(tag, position)
        dismissAllowingStateLoss()
    }

    companion object {
        fun show(
            activity: FragmentActivity,
            sections: List<Section>,
            selected: TagModel?,
            index: Int,
            listener: OnTagSelectListener
        ): TagSelectDialog {
            val dialog = TagSelectDialog()
            dialog.sections = sections
            dialog.selected = selected
            dialog.startIndex = index
            dialog.listener = listener
            dialog.show(activity.supportFragmentManager, "TagSelectDialog")
            return dialog
        }
    }
}
