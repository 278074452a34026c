/*
 * Checks the bill period that DateUtils works out from the signed-in user's start day. Each case
 * saves a user with that start day, then formats the period start and end around one instant. The
 * cases cover the first instant of a period, its last second, a year boundary and a leap-year
 * February.
 */
package pw.calretec.app.books

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.entity.User
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    @Test
    fun billPeriodRunsFromStartDayAcrossMonthAndYearEnds() {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        fun period(startDay: Int, at: String): String {
            // DateUtils is given only the instant, so the start day reaches it through the cached
            // user; this save must come before the two calls.
            Cache.User_M.saveUser(User(startDay = startDay))
            val t = f.parse(at).time
            return f.format(DateUtils.getPeriodStart(t)) + " ~ " + f.format(DateUtils.getPeriodEnd(t))
        }
        val winter = "2024-12-10 00:00:00 ~ 2025-01-09 23:59:59"
        // 5 Jan 2025 falls before the 10th, so the period starts on 10 Dec of the year before and
        // ends one second before 10 Jan.
        assertEquals(winter, period(10, "2025-01-05 12:00:00"))
        assertEquals(winter, period(10, "2024-12-10 00:00:00"))
        assertEquals("2025-02-10 00:00:00 ~ 2025-03-09 23:59:59", period(10, "2025-03-09 23:59:59"))
        assertEquals("2024-02-01 00:00:00 ~ 2024-02-29 23:59:59", period(1, "2024-02-29 13:00:00"))
        assertEquals("2024-12-01 00:00:00 ~ 2024-12-31 23:59:59", period(1, "2024-12-31 23:00:00"))
    }
}
