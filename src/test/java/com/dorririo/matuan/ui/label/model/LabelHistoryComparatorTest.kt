package com.dorririo.matuan.ui.label.model

import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.api.entity.Label
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LabelHistoryComparatorTest {

    @Test
    fun latestUsedLabelSortsFirstEvenMonthsApart() {
        val now = 1_800_000_000_000L
        val day = 24 * 60 * 60 * 1000L
        val history = arrayListOf(
            Label(1, "辅食", time = now - 40 * day),
            Label(2, "睡眠", time = now),
            Label(3, "早教", time = now - day)
        )

        history.sortWith(LabelHistoryComparator)

        assertEquals(listOf("睡眠", "早教", "辅食"), history.map { it.text })
    }
}
