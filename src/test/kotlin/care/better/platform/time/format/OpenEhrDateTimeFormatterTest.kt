/*
 * Checks that formatting prints only the fields a value supports, that parsing takes the precision
 * from the text, and which kinds of bad text fail and with which exception.
 */
package care.better.platform.time.format

import care.better.platform.time.temporal.OpenEhrField
import care.better.platform.time.temporal.OpenEhrLocalDateTime
import care.better.platform.time.temporal.OpenEhrOffsetTime
import java.time.DateTimeException
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetTime
import java.time.YearMonth
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertSame

class OpenEhrDateTimeFormatterTest {

    @Test
    fun formatPrintsTheSupportedFieldsAndNeedsTheRequiredOnes() {
        assertEquals("10:30:00", OpenEhrDateTimeFormatter.ofOptionalLocalTime().format(LocalTime.of(10, 30)))
        // YearMonth has no day of month, which ofLocalDate makes REQUIRED.
        assertFailsWith<DateTimeException> { OpenEhrDateTimeFormatter.ofLocalDate().format(YearMonth.of(2020, 5)) }
    }

    @Test
    fun parseTakesThePrecisionFromTheFieldsInTheText() {
        val formatter = OpenEhrDateTimeFormatter.ofOptionalLocalDateTime(false)
        val year = formatter.parseDateTime("2020") { t, precision, context ->
            assertEquals(OpenEhrField.YEARS, precision)
            assertSame(ResolverStyle.SMART, context.resolverStyle)
            t
        }
        assertIs<OpenEhrLocalDateTime>(year)
        assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), year.temporal)
        // At YEARS precision the wrapper hides the month, so every optional section after the year
        // is skipped when printing.
        assertEquals("2020", formatter.format(year))

        // The offset follows a partial time.
        val time = OpenEhrDateTimeFormatter.ofOptionalOffsetTime().parseTime("10:30Z") { t, _, _ -> t }
        assertIs<OpenEhrOffsetTime>(time)
        assertEquals(OffsetTime.parse("10:30Z"), time.time)
        assertEquals(OpenEhrField.MINUTES, time.precisionField)
        assertSame(ResolverStyle.STRICT, time.resolverStyle)
    }

    @Test
    fun parseRejectsMissingRequiredFieldsLeftOverTextAndValuesOutOfRange() {
        val date = OpenEhrDateTimeFormatter.ofOptionalLocalDate(false)
        val error = assertFailsWith<DateTimeParseException> { date.parseDate("2020-05-17x") { t, _, _ -> t } }
        // Parsing stops after the ten characters of the date, and the stray x is reported there.
        assertEquals(10, error.errorIndex)
        // The time-only pattern has no offset, so the Z is left over.
        assertFailsWith<DateTimeParseException> { OpenEhrDateTimeFormatter.ofOptionalLocalTime().parseTime("10:30Z") { t, _, _ -> t } }
        // Two digits are below the four that the year needs.
        assertFailsWith<DateTimeParseException> { date.parseDate("20") { t, _, _ -> t } }
        for (text in listOf("2020-13", "2020-11-31")) {
            // Both texts parse, and the month or day is rejected only when toLocalDateTime builds
            // the date, so the error is not a parse exception.
            assertFalse(assertFailsWith<DateTimeException> { date.parseDate(text) { t, _, _ -> t } } is DateTimeParseException)
        }
        // Two digits parse, and hour 24 is rejected only when the time is built.
        assertFailsWith<DateTimeException> { OpenEhrDateTimeFormatter.ofOptionalLocalTime().parseTime("24") { t, _, _ -> t } }
    }
}
