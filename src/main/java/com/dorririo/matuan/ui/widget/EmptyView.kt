/*
 * Shows an empty or error state: a message with an icon above it, an optional retry view and an
 * optional action view, all inflated from view_empty_view into this frame. showError picks the
 * text and icon from the throwable's type. Retry appears only for errors other than
 * EmptyResultException, and only after setOnRepeatListener has tagged the retry view. setDrawable
 * replaces the icon on later showError calls, and clicking retry hides the whole view before
 * running its callback.
 */
package com.dorririo.matuan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException

class EmptyView : FrameLayout {
    private val emptyText: TextView
    private val retryView: View
    private val actionView: View
    /**
     * -1 means no override; any other value replaces the icon that showError picks.
     */
    private var iconRes: Int = -1

    class ActionClickListener(private val call: (() -> Unit)) : View.OnClickListener {
        override fun onClick(v: View?) {
            call.invoke()
        }
    }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_empty_view, this)
        emptyText = findViewById(R.id.emptyText)
        retryView = findViewById(R.id.retry)
        // The tag serves as the flag that a retry listener exists; it stays null until
        // setOnRepeatListener sets it.
        retryView.tag = null
        actionView = findViewById(R.id.action)
        // An empty listener makes this view clickable, so touches on it are consumed instead of
        // reaching views beneath it.
        setOnClickListener {  }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_empty_view, this)
        emptyText = findViewById(R.id.emptyText)
        retryView = findViewById(R.id.retry)
        retryView.tag = null
        actionView = findViewById(R.id.action)
        setOnClickListener {  }
    }

    fun showError(errorText: String?, throwable: Throwable) {
        visibility = View.VISIBLE
        // An empty result shows the caller's text, or an empty string for null, and always hides
        // retry.
        if (throwable is EmptyResultException) {
            emptyText.text = errorText ?: ""
            retryView.visibility = View.GONE
            emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, R.drawable.ic_status_empty, 0, 0
            )
        } else {
            emptyText.text = "网络不给力，请检查网络设置"
            // Without a registered retry listener the retry view's visibility is left as it was.
            if (retryView.tag != null) {
                retryView.visibility = View.VISIBLE
            }
            emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, R.drawable.ic_status_network, 0, 0
            )
        }
        // This runs after either branch, so a drawable from setDrawable wins over both default
        // icons.
        if (iconRes != -1) {
            emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconRes, 0, 0)
        }
    }

    fun setActionListener(call: () -> Unit) {
        // A later showError for a non-empty error can show retry again if setOnRepeatListener has
        // tagged it.
        retryView.visibility = View.GONE
        actionView.visibility = View.VISIBLE
        actionView.setOnClickListener(ActionClickListener(call))
    }

    fun setBackGround(color: Int) {
        findViewById<View>(R.id.rootContainer).setBackgroundColor(color)
    }

    fun setDrawable(drawable: Int) {
        iconRes = drawable
    }

    fun setOnRepeatListener(listener: () -> Unit) {
        retryView.tag = "Retry"
        retryView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The view stays gone after the click unless showError is called again.
                visibility = View.GONE
                listener.invoke()
            }
        })
    }

    fun setTitle(text: String) {
        // An empty string leaves the current text unchanged.
        if (text.isNotEmpty()) {
            emptyText.text = text
        }
    }

}
