package com.dorririo.matuan.ui.widget

import com.dorririo.matuan.AppTestRunner
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.io.IOException

@RunWith(AppTestRunner::class)
class EmptyViewTest {

    private val view = EmptyView(RuntimeEnvironment.getApplication())
    private val text get() = view.findViewById<TextView>(R.id.emptyText)
    private val retry get() = view.findViewById<View>(R.id.retry)

    @Test
    fun emptyResultShowsTheGivenTextWithoutRetry() {
        view.setOnRepeatListener { }
        view.showError("没有内容", EmptyResultException())

        assertEquals("没有内容", text.text.toString())
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun otherErrorsOfferRetryOnlyWithAListener() {
        view.showError(null, IOException())
        assertEquals(View.GONE, retry.visibility)

        var retried = false
        view.setOnRepeatListener { retried = true }
        view.showError(null, IOException())
        assertEquals("网络不给力，请检查网络设置", text.text.toString())
        assertEquals(View.VISIBLE, retry.visibility)

        retry.performClick()
        assertEquals(true, retried)
        assertEquals(View.GONE, view.visibility)
    }
}
