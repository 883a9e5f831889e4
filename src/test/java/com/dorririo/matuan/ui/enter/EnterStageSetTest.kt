package com.dorririo.matuan.ui.enter

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.LifeStage
import com.dorririo.matuan.ui.member.model.MemberRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(AppTestRunner::class)
class EnterStageSetTest {

    @Test
    fun pregnancyNeedsADueDateThenSavesItOnTheServer() {
        TestServer.start()
        val me = TestServer.phoneLogin("136${System.nanoTime() % 100000000}")
        AccountHolder.getMember()!!.liftStages = listOf(LifeStage(2, null, 0, null))
        val screen = Robolectric.buildActivity(EnterStageSetActivity::class.java).setup().get()

        screen.findViewById<View>(R.id.finish).performClick()
        assertEquals("选择您的预产期", ShadowToast.getTextOfLatestToast())

        val due = LocalDate.now().plusDays(100)
        screen.findViewById<View>(R.id.due_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(due.year, due.monthValue - 1, due.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.finish).performClick()
        for (i in 0 until 200) { shadowOf(Looper.getMainLooper()).idle(); if (screen.isFinishing) break; Thread.sleep(50) }

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val stage = runBlocking { MemberRepository().fetchMember(me.id)!!.member!!.liftStages!!.single() }
        assertEquals(2, stage.stage)
        assertEquals(due.atStartOfDay().toEpochSecond(ZoneOffset.UTC), stage.birthExpected)
    }
}
