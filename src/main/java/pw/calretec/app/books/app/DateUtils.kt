/*
 * Computes millisecond bounds of billing periods and days in the default time zone, using the
 * cached user's startDay as the first day of each period. Each bound is built as a date-time
 * string and parsed back with a fixed pattern, relying on SimpleDateFormat's default lenient
 * parsing.
 */
package pw.calretec.app.books.app

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@SuppressLint("WrongConstant")
object DateUtils {

    /**
     * 获取账期结束时间
     */
    fun getPeriodEnd(l: Long = System.currentTimeMillis()): Long {
        val calender = Calendar.getInstance()
        calender.time = Date(l)
        // Throws when no user is cached, so callers must run only after sign-in.
        val startDay = Cache.User_M.getUser()!!.startDay
        val day = calender.get(Calendar.DAY_OF_MONTH)
        var month = (calender.get(Calendar.MONTH) + 1)
        var year = calender.get(Calendar.YEAR)
        // On or after startDay, the period ends next month: day 15 of month 3 with startDay 10
        // yields "year-4-9 23:59:59"; month 12 rolls to month 1 of the next year.
        if (day >= startDay) {
            if (month != 12) {
                month += 1
            } else {
                year += 1
                month = 1
            }
        }
        // With startDay 1 the day becomes 0, which lenient parsing rolls back to the last day of
        // the previous month.
        val timeStr = "$year-$month-${startDay - 1} 23:59:59"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // the built date string is used as a pattern made only of literal characters
        val dateTemp = SimpleDateFormat(timeStr, Locale.CHINA).format(l)
        return sdf.parse(dateTemp).time
    }

    /**
     * 获取账期开始时间
     */
    fun getPeriodStart(l: Long = System.currentTimeMillis()): Long {
        val calender = Calendar.getInstance()
        calender.time = Date(l)
        val startDay = Cache.User_M.getUser()!!.startDay
        val day = calender.get(Calendar.DAY_OF_MONTH)
        var month = (calender.get(Calendar.MONTH) + 1)
        var year = calender.get(Calendar.YEAR)
        // Before startDay, the period began last month: day 5 of month 3 with startDay 10 gives
        // "year-2-10 00:00:00"; month 1 wraps to month 12 of the previous year.
        if (day < startDay) {
            if (month != 1) {
                month -= 1
            } else {
                year -= 1
                month = 12
            }
        }
        val timeStr = "$year-$month-$startDay 00:00:00"
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val dateTemp = SimpleDateFormat(timeStr, Locale.CHINA).format(l)
        return sdf.parse(dateTemp).time
    }

    /**
     * 获取天结束时间
     */
    fun getDayEnd(l: Long): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // Formatting with a literal time part and then parsing it again truncates the timestamp to
        // that day's last second.
        val dateTemp = formatDate(l, "yyyy-MM-dd 23:59:59")
        return sdf.parse(dateTemp).time
    }

    /**
     * 获取天开始时间
     */
    fun getDayStart(l: Long): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val dateTemp = formatDate(l, "yyyy-MM-dd 00:00:00")
        return sdf.parse(dateTemp).time
    }


    /**
     * Defaults to the current two-digit month.
     */
    fun formatNow(timeTemp: String = "MM"): String {
        return formatDate(System.currentTimeMillis(), timeTemp)
    }

    fun formatDate(l: Long = System.currentTimeMillis(), timeTemp: String = "yyyy-MM-dd HH:mm:ss"): String {
        val sdf = SimpleDateFormat(timeTemp, Locale.CHINA)
        return sdf.format(l)
    }
}
