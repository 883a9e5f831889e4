package com.dorririo.matuan.ui.dialog

import com.dorririo.matuan.AppTestRunner
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dorririo.matuan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class MamaMessageDeleteDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private fun show(): AlertDialog {
        MamaMessageDeleteDialog.showDeleteDialog(activity, { calls += "negative" }, { calls += "positive" }, { calls += "cancel" })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun confirmDeletesAndClosesTheDialog() {
        val dialog = show()
        assertEquals(activity.getString(R.string.message_interact_confirm),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(activity.getString(R.string.message_interact_confirm_delete),
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("positive"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelButtonAndBackPressCallTheirOwnCallbacks() {
        show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        show().cancel()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("negative", "cancel"), calls)
    }
}
