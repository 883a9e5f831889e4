package unnamed

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Date picker for due dates and birthdays: a dialog titled title (with subtitle under it when not
 * empty), limited to the Builder's range, that hands the picked day (at midnight) to the listener.
 */
object DatePickerHelper {

    /** Range and first shown day of a picker; unset bounds leave that side open. */
    class Builder {
        internal var min: LocalDateTime? = null
        internal var max: LocalDateTime? = null
        internal var selected: LocalDateTime? = null

        fun setMinDate(date: LocalDateTime?) = apply { min = date }

        fun setMaxDate(date: LocalDateTime?) = apply { max = date }

        fun setSelectedDate(date: LocalDateTime?) = apply { selected = date }
    }

    fun interface OnDateSelectedListener {
        fun onDateSelected(time: LocalDateTime)
    }

    fun builder() = Builder()

    fun show(view: View?, title: String, subtitle: String, builder: Builder?, listener: OnDateSelectedListener) =
        show(view, title, subtitle, builder, listener, null)

    /**
     * Opens the picker from view's screen. Without a selected date it starts on today, kept
     * inside the range; onDismiss hears every close, picked or not.
     */
    fun show(
        view: View?,
        title: String,
        subtitle: String,
        builder: Builder?,
        listener: OnDateSelectedListener,
        onDismiss: DialogInterface.OnDismissListener?
    ) {
        view ?: return
        var start = builder?.selected ?: LocalDateTime.now()
        builder?.min?.let { if (start.isBefore(it)) start = it }
        builder?.max?.let { if (start.isAfter(it)) start = it }
        val dialog = DatePickerDialog(
            view.context,
            { _, year, month, day -> listener.onDateSelected(LocalDateTime.of(year, month + 1, day, 0, 0)) },
            start.year,
            start.monthValue - 1,
            start.dayOfMonth
        )
        builder?.min?.let { dialog.datePicker.minDate = millis(it) }
        builder?.max?.let { dialog.datePicker.maxDate = millis(it) }
        dialog.setTitle(title)
        if (subtitle.isNotEmpty()) dialog.setMessage(subtitle)
        onDismiss?.let { dialog.setOnDismissListener(it) }
        dialog.show()
    }

    private fun millis(time: LocalDateTime): Long =
        time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
