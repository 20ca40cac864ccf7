/*
 * Round-trips text through the XML adapters. The java.time, Joda and Duration adapters are checked
 * against their library values. The openEHR adapters are checked to keep the precision of the
 * text, so a partial value prints back as written. The adapters for single java.time types are
 * checked for the parts of a longer text they accept and for the text they reject.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.temporal.OpenEhrField
import java.time.DateTimeException
import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.Year
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import org.joda.time.DateTimeZone
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class XmlAdaptersTest {

    @Test
    fun adaptersWithoutTheFormatterRoundTrip() {
        // The Joda value keeps the +02:00 offset of the text as its zone and prints the
        // milliseconds back.
        val joda = ISODateTimeAdapter().unmarshal("2020-05-17T10:30:15.500+02:00")!!
        assertEquals(DateTimeZone.forOffsetHours(2), joda.zone)
        assertEquals("2020-05-17T10:30:15.500+02:00", ISODateTimeAdapter().marshal(joda))
        assertEquals(Duration.ofMinutes(90), ISODurationAdapter().unmarshal("PT1H30M"))
        assertEquals("PT1H30M", ISODurationAdapter().marshal(Duration.ofMinutes(90)))
        val offsetDateTime = ISOOffsetDateTimeAdapter().unmarshal("2020-05-17T10:30:15+02:00")
        assertEquals(OffsetDateTime.of(2020, 5, 17, 10, 30, 15, 0, ZoneOffset.ofHours(2)), offsetDateTime)
        assertEquals("2020-05-17T10:30:15+02:00", ISOOffsetDateTimeAdapter().marshal(offsetDateTime))
        val paris = ZonedDateTime.of(2020, 5, 17, 10, 30, 0, 0, ZoneId.of("Europe/Paris"))
        assertEquals("2020-05-17T10:30:00+02:00", ISOZonedDateTimeAdapter().marshal(paris))
        // Unmarshalling gives a fixed-offset zone, not the region, so the expected value is moved
        // to +02:00 at the same instant.
        assertEquals(paris.withZoneSameInstant(ZoneOffset.ofHours(2)), ISOZonedDateTimeAdapter().unmarshal("2020-05-17T10:30:00+02:00"))
    }

    @Test
    fun openEhrAdaptersKeepThePrecisionOfTheText() {
        val date = OpenEhrLocalDateAdapter().unmarshal("2020-05")!!
        assertEquals(OpenEhrField.MONTHS, date.precisionField)
        assertEquals("2020-05", OpenEhrLocalDateAdapter().marshal(date))
        assertEquals(OpenEhrField.HOURS, OpenEhrLocalTimeAdapter().unmarshal("10")!!.precisionField)
        // A bare hour and a two-digit fraction both print back exactly as they were read.
        for (text in listOf("10", "10:30:15.25")) {
            assertEquals(text, OpenEhrLocalTimeAdapter().marshal(OpenEhrLocalTimeAdapter().unmarshal(text)))
        }
        val time = OpenEhrOffsetTimeAdapter().unmarshal("10:30+01:00")!!
        assertEquals(OpenEhrField.MINUTES, time.precisionField)
        assertEquals("10:30+01:00", OpenEhrOffsetTimeAdapter().marshal(time))
        // This adapter fails on text without an offset.
        assertFailsWith<DateTimeException> { OpenEhrOffsetTimeAdapter().unmarshal("10:30") }
        val local = OpenEhrLocalDateTimeAdapter().unmarshal("2020-05-17T10:30+02:00")
        // The local adapter accepts an offset in the text but leaves it out when printing.
        assertEquals("2020-05-17T10:30", OpenEhrLocalDateTimeAdapter().marshal(local))
        val text = "2020-05-17T10:30:15.123456789-05:00"
        // A nine-digit fraction and a negative offset survive the round trip.
        assertEquals(text, OpenEhrOffsetDateTimeAdapter().marshal(OpenEhrOffsetDateTimeAdapter().unmarshal(text)))
        // Null text gives null.
        assertNull(OpenEhrLocalTimeAdapter().unmarshal(null))
    }

    @Test
    fun javaTimeAdaptersOnTheFormatter() {
        assertEquals(LocalDate.of(2021, 2, 3), ISOLocalDateAdapter().unmarshal("2021-02-03"))
        assertEquals("2021-02-03", ISOLocalDateAdapter().marshal(LocalDate.of(2021, 2, 3)))
        // A local date needs the day as well.
        assertFailsWith<DateTimeParseException> { ISOLocalDateAdapter().unmarshal("2021-02") }
        // The year and year-month adapters read the start of a full date and keep only their own
        // fields.
        assertEquals(Year.of(2020), ISOYearAdapter().unmarshal("2020-05-17"))
        assertEquals("1999", ISOYearAdapter().marshal(Year.of(1999)))
        assertEquals(YearMonth.of(2020, 5), ISOYearMonthAdapter().unmarshal("2020-05-17"))
        assertEquals("2020-05", ISOYearMonthAdapter().marshal(YearMonth.of(2020, 5)))
        // A year alone is not enough for a year-month.
        assertFailsWith<DateTimeException> { ISOYearMonthAdapter().unmarshal("2020") }
        assertEquals(OffsetTime.parse("10:30+01:00"), ISOOffsetTimeAdapter().unmarshal("10:30+01:00"))
        assertEquals(OffsetTime.parse("10:30:15.5+01:00"), ISOOffsetTimeAdapter().unmarshal("10:30:15.5+01:00"))
        // Printing always includes the seconds, here as 00.
        assertEquals("10:30:00+01:00", ISOOffsetTimeAdapter().marshal(OffsetTime.parse("10:30+01:00")))
    }
}
