/*
 * Exercises OpenEhrLocalTime and OpenEhrOffsetTime through their factories, conversions and
 * serialization. It shows how with and plus move the precision, and how a coarse value hides its
 * finer fields from java.time. It also checks how from treats temporals without a direct offset
 * under each resolver style.
 */
package care.better.platform.time.temporal

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.time.Clock
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalTime
import java.time.OffsetTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit
import java.time.temporal.UnsupportedTemporalTypeException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class OpenEhrTimeTest {
    /**
     * HOURS is REQUIRED and MINUTES, SECONDS and NANOS are OPTIONAL.
     */
    private val states = OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS)

    @Test
    fun localTimeKeepsThePrecisionOfItsComponents() {
        val time = OpenEhrLocalTime.of(10, 30)
        assertEquals(LocalTime.of(10, 30), time.time)
        assertEquals(OpenEhrField.MINUTES, time.precisionField)
        // The precision stops at the first null component, so the nano of 5 after the missing
        // second does not count.
        assertEquals(OpenEhrField.MINUTES, OpenEhrLocalTime.getPrecision(10, 30, null, 5))
        assertNull(OpenEhrLocalTime.getPrecision(null, 30, 0, 0))
        // A value coarser than NANOS returns itself, while a full-precision value returns the
        // plain LocalTime.
        assertSame(time, time.toExactTemporal())
        assertEquals(LocalTime.of(10, 30, 0, 5), OpenEhrLocalTime.of(10, 30, 0, 5).toExactTemporal())
        // 10:30 at MINUTES and 10:30:00 at SECONDS compare as equal.
        assertEquals(0, time.compareTo(OpenEhrLocalTime.of(10, 30, 0)))

        // The fixed clock makes now exact to the nanosecond, so both results are at full
        // precision.
        val clock = Clock.fixed(Instant.parse("2020-05-17T10:30:15.123456789Z"), ZoneOffset.UTC)
        assertEquals(LocalTime.parse("10:30:15.123456789"), OpenEhrLocalTime.now(clock).toExactTemporal())
        assertEquals(OffsetTime.parse("10:30:15.123456789Z"), OpenEhrOffsetTime.now(clock).toExactTemporal())

        val context = OpenEhrDateTimeFormatterContext(states, ResolverStyle.SMART)
        assertSame(time, OpenEhrLocalTime.from(time, OpenEhrField.HOURS, context))
        assertEquals(OpenEhrField.HOURS, OpenEhrLocalTime.from(LocalTime.of(10, 0), OpenEhrField.HOURS, context).precisionField)

        // A Java serialization round trip keeps both the time and the precision.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(time) } }.toByteArray()
        val copy = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as OpenEhrLocalTime
        assertEquals(time.time, copy.time)
        assertEquals(OpenEhrField.MINUTES, copy.precisionField)
    }

    @Test
    fun withAndPlusMoveThePrecisionToTheFinerOfTheTwo() {
        // ChronoUnit.MINUTES lasts one minute, and the first field whose base unit fits in it is
        // MINUTES, which is finer than HOURS.
        assertEquals(OpenEhrField.MINUTES, (OpenEhrLocalTime.of(10).plus(30, ChronoUnit.MINUTES) as OpenEhrLocalTime).precisionField)
        val later = OpenEhrLocalTime.of(10, 30).plus(1, ChronoUnit.HOURS) as OpenEhrLocalTime
        assertEquals(LocalTime.of(11, 30), later.time)
        assertEquals(OpenEhrField.MINUTES, later.precisionField)
        // One millisecond is shorter than a second, so the first field that fits is NANOS.
        assertEquals(OpenEhrField.NANOS, (later.plus(1, ChronoUnit.MILLIS) as OpenEhrLocalTime).precisionField)
        assertEquals(OpenEhrField.SECONDS, (later.with(ChronoField.SECOND_OF_MINUTE, 5) as OpenEhrLocalTime).precisionField)

        // Setting OFFSET_SECONDS moves only the offset and keeps MINUTES.
        val moved = OpenEhrOffsetTime.of(10, 30, offset = ZoneOffset.UTC).with(ChronoField.OFFSET_SECONDS, 3600) as OpenEhrOffsetTime
        assertEquals(OffsetTime.parse("10:30+01:00"), moved.time)
        assertEquals(OpenEhrField.MINUTES, moved.precisionField)
    }

    @Test
    fun aCoarseValueHidesTheFieldsFinerThanItsPrecision() {
        val time = OpenEhrOffsetTime.of(10, 30, offset = ZoneOffset.UTC)
        assertTrue(time.isSupported(ChronoField.MINUTE_OF_HOUR))
        assertTrue(time.isSupported(ChronoField.OFFSET_SECONDS))
        assertFalse(time.isSupported(ChronoField.SECOND_OF_MINUTE))
        assertFailsWith<UnsupportedTemporalTypeException> { time.getLong(ChronoField.SECOND_OF_MINUTE) }
        // OffsetTime.from needs the nano of the day, which a MINUTES value hides.
        assertFailsWith<DateTimeException> { OffsetTime.from(time) }
        // until unwraps the other OpenEhr value, so 10:30 to 12:00 gives 90 minutes.
        assertEquals(90, time.until(OpenEhrOffsetTime.of(12, offset = ZoneOffset.UTC), ChronoUnit.MINUTES))
        assertSame(time, time.toExactTemporal())
        // A value one nanosecond later at full precision sorts after 10:30.
        assertTrue(time < OpenEhrOffsetTime.of(10, 30, 0, 1, ZoneOffset.UTC))
    }

    @Test
    fun atOffsetCarriesOnlyTheComponentsOfThePrecision() {
        // The seconds and nanos beyond MINUTES are dropped, and the offset is added to the field
        // states as OPTIONAL.
        val time = OpenEhrLocalTime(LocalTime.of(10, 30, 15, 5), OpenEhrField.MINUTES, states, ResolverStyle.STRICT).atOffset(ZoneOffset.UTC)
        assertEquals(OffsetTime.parse("10:30Z"), time.time)
        assertEquals(OpenEhrField.MINUTES, time.precisionField)
        assertEquals(OpenEhrFieldState.OPTIONAL, time.fieldStates[OpenEhrField.OFFSET_SECONDS])
        assertEquals(ResolverStyle.STRICT, time.resolverStyle)
        assertEquals(OffsetTime.parse("10:30:15.000000005Z"), OpenEhrLocalTime.of(10, 30, 15, 5).atOffset(ZoneOffset.UTC).toExactTemporal())
    }

    @Test
    fun offsetTimeFromFallsBackToDateTimesUnlessStrict() {
        // Local date and time in a region zone: no offset to read directly, but a ZonedDateTime can be built.
        val parsed = DateTimeFormatter.ISO_LOCAL_DATE_TIME.withZone(ZoneId.of("Europe/Paris")).parse("2020-05-17T10:30")
        val strict = OpenEhrDateTimeFormatterContext(states, ResolverStyle.STRICT)
        // STRICT rejects the region-zoned text, while SMART builds a zoned date-time and takes its
        // offset, +02:00 in Paris in May.
        assertFailsWith<DateTimeException> { OpenEhrOffsetTime.from(parsed, OpenEhrField.MINUTES, strict) }
        val time = OpenEhrOffsetTime.from(parsed, OpenEhrField.MINUTES, OpenEhrDateTimeFormatterContext(states, ResolverStyle.SMART))
        assertEquals(OffsetTime.parse("10:30+02:00"), time.time)
        assertEquals(OpenEhrField.MINUTES, time.precisionField)
        assertSame(time, OpenEhrOffsetTime.from(time, OpenEhrField.HOURS, strict))
    }
}
