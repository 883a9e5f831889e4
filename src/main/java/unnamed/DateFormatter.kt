/*
 * Turns epoch-millisecond timestamps into Chinese relative labels, and second counts into
 * clock-style durations. formatSmart and formatRelative both read the current time and split it
 * and the input into calendar fields. From those fields they pick one of four forms: a minutes-ago
 * style label for today, a 昨天 (yesterday) prefix, a month-day form, or a form that includes the
 * year. The date patterns are built once on this singleton and reused by every call, and the three
 * private comparison helpers serve only formatRelative.
 */
package unnamed

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {

    private val timeFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
    private val monthDayFormat: DateFormat = SimpleDateFormat("MM/dd", Locale.US)
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    private val shortDateFormat: DateFormat = SimpleDateFormat("yy/MM/dd", Locale.US)
    private val chineseDateTimeFormat: DateFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.US)
    private val ukDateTimeFormat = SimpleDateFormat("dd/MM yyyy", Locale.US)
    private val ukNoYearFormat = SimpleDateFormat("dd/MM", Locale.US)
    /**
     * Unlike the other patterns, this one uses the JVM default locale instead of Locale.US.
     */
    private val fullDateTimeFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm")

    fun formatSmart(time: Long): String? {

        val now = System.currentTimeMillis()

        val calNow = Calendar.getInstance()
        calNow.timeInMillis = now

        val nowYear  = calNow.get(Calendar.YEAR)
        val nowDay   = calNow.get(Calendar.DAY_OF_YEAR)

        val date = Date()
        date.time = time

        // calNow is reused for the input time, so nowYear and nowDay must be read before this line
        // overwrites it.
        calNow.timeInMillis = time

        val inYear    = calNow.get(Calendar.YEAR)
        val inDay     = calNow.get(Calendar.DAY_OF_YEAR)

        when {
            // Any earlier calendar year gets the full form with the year, e.g. 2023年12月31日 08:05.
            inYear < nowYear -> return fullDateTimeFormat.format(date)
            inDay == nowDay  -> {

                val diff = now - time
                // Example: a diff of 150000 ms gives 150000/1000/60 = 2, so 2分钟前; under 60000 ms
                // gives 刚刚 (just now); an hour or more shows HH:mm.
                return when {
                    diff < 1 * 60 * 1000 -> "刚刚"
                    diff < 60 * 60 * 1000 -> "${(diff / 1000 / 60).toInt()}分钟前"
                    else -> timeFormat.format(date)
                }
            }
            inDay == nowDay - 1 -> {
                return "昨天 ${timeFormat.format(date)}"
            }
            else -> return  chineseDateTimeFormat.format(date)
        }
    }

    fun format(time: Long): String {
        return formatRelative(time, false)
    }

    fun formatRelative(time: Long, withTime: Boolean): String {
        // A zero timestamp counts as unset and yields an empty string.
        if (time == 0L) return ""

        val sb = StringBuilder("")
        val now = System.currentTimeMillis()

        val calendarNow = Calendar.getInstance()
        calendarNow.timeInMillis = now

        val calendarIn = Calendar.getInstance()
        calendarIn.timeInMillis = time

        // All three flags compare era and year, and isSameDay and isYesterday also compare
        // day-of-year.
        val isSameDay = isSameDay(calendarNow, calendarIn)
        val isYesterday = isYesterday(calendarNow, calendarIn)
        val isSameYear = isSameYear(calendarNow, calendarIn)

        val date = Date()

        if (isSameDay) {
            val diff = now - time
            // Integer division truncates, so a diff of 7,200,000 ms gives 2小时前 and 7,199,999 ms
            // gives 119分钟前.
            when {
                diff < 1 * 60 * 1000 -> sb.append( "刚刚")
                diff < 60 * 60 * 1000 -> sb.append("${(diff / 1000 / 60).toInt()}分钟前")
                else -> sb.append("${(diff / 1000/ 60 / 60).toInt()}小时前")
            }
        } else if (isYesterday) {
            date.time = time
            // Unlike in formatSmart, no space separates 昨天 from the HH:mm time.
            sb.append("昨天" + timeFormat.format(date))
        } else if (isSameYear) {
            date.time = time
            sb.append(monthDayFormat.format(date))
        } else {
            date.time = time
            // withTime only switches to a two-digit year; no time of day is appended.
            if (withTime) {
                sb.append(shortDateFormat.format(date))
            } else {
                sb.append(dateFormat.format(date))
            }
        }
        return sb.toString()
    }

    // 判断是否是同一天
    private fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        // Null calendars are rejected with IllegalArgumentException; formatRelative always passes
        // non-null instances.
        return if (cal1 != null && cal2 != null) {
            cal1[Calendar.ERA] == cal2[Calendar.ERA] && cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
        } else {
            throw IllegalArgumentException("The dates must not be null")
        }
    }

    // 判断是否是同一年
    private fun isSameYear(cal1: Calendar?, cal2: Calendar?): Boolean {
        return if (cal1 != null && cal2 != null) {
            cal1[Calendar.ERA] == cal2[Calendar.ERA] && cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
        } else {
            throw IllegalArgumentException("The dates must not be null")
        }
    }

    //判断是否是昨天
    private fun isYesterday(cal1: Calendar?, cal2: Calendar?): Boolean {
        return if (cal1 != null && cal2 != null) {
            // The second calendar counts as yesterday when its day-of-year is exactly one less, in
            // the same era and year.
            cal1[Calendar.ERA] == cal2[Calendar.ERA] && cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] - 1 == cal2[Calendar.DAY_OF_YEAR]
        } else {
            throw IllegalArgumentException("The dates must not be null")
        }
    }

    /**
     * Splits a count of seconds into zero-padded fields: 3725 gives 01:02:05, and with no whole
     * hour 125 gives 02:05.
     */
    fun formatDuration(time: Long): String? {
        // Negative input returns the fixed text 00分00秒 rather than a colon form.
        if (time < 0) return "00分00秒"

        var n: Long
        n = time / 3600

        val hour = n % 100
        n = time / 60

        val minute = n % 60
        n = time

        val second = n % 60
        var hourStr =  if(hour < 10) "0$hour" else "$hour"
        val minuteStr = if(minute < 10) "0$minute" else "$minute"
        val secondStr = if(second < 10) "0$second" else "$second"

        val sb = StringBuilder()
        if (hour > 0) {
            sb.append(hourStr)
            sb.append(":")
        }
        if (minute >= 0) {
            sb.append(minuteStr)
            sb.append(":")
        }

        sb.append(secondStr)
        return sb.toString()
    }
}
