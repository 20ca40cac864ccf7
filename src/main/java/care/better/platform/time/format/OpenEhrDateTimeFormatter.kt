/*
 * Builds one java.time formatter for each combination of pattern field states and strictness,
 * caches it in the companion, and uses it both to print values and to read text into openEHR
 * temporals. Each parse method reads the text without resolving it and finds the finest field
 * present. A build lambda then wraps the raw values in the matching OpenEhr type. That value, its
 * precision and the context go to the caller's query, whose result is returned. The resolver style
 * travels in the context to the built values and the query; the DateTimeFormatter itself is not
 * given it.
 */
package care.better.platform.time.format

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import care.better.platform.time.temporal.OpenEhrField
import care.better.platform.time.temporal.OpenEhrFieldState
import care.better.platform.time.temporal.OpenEhrLocalDate
import care.better.platform.time.temporal.OpenEhrLocalDateTime
import care.better.platform.time.temporal.OpenEhrLocalTime
import care.better.platform.time.temporal.OpenEhrOffsetDateTime
import care.better.platform.time.temporal.OpenEhrOffsetTime
import care.better.platform.time.temporal.OpenEhrTemporal
import java.text.ParsePosition
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle
import java.time.format.SignStyle
import java.time.temporal.TemporalAccessor
import java.util.concurrent.ConcurrentHashMap

/**
 * Formats and parses ISO 8601 extended text (`2020-05-17T10:30:15.5+01:00`) that holds the fields of the
 * context's [OpenEhrDateTimeFormatterContext.patternFieldStates]; an OPTIONAL field may be left out, and so
 * may every finer one.
 *
 * @param[context] The fields of the pattern with their states, and the resolver style
 */
class OpenEhrDateTimeFormatter private constructor(private val context: OpenEhrDateTimeFormatterContext) {

    /**
     * Walks the fields from coarse to fine, which is also their order in ISO text, and skips those
     * absent from the map. Every OPTIONAL field opens a section that stays open until the offset
     * or until toFormatter closes it, so the sections nest. For ofOptionalLocalDateTime this gives
     * year[-MM[-dd[THH[:mm[:ss[.fraction]]]]]][offset].
     */
    private val formatter: DateTimeFormatter = DateTimeFormatterBuilder().apply {
        val states = context.patternFieldStates
        var openSections = 0
        for (field in OpenEhrField.values()) {
            val state = states[field] ?: continue
            if (field == OpenEhrField.OFFSET_SECONDS) {
                // The offset follows a partial time, so the optional sections of the time close before it.
                repeat(openSections) { optionalEnd() }
                openSections = 0
            }
            if (state == OpenEhrFieldState.OPTIONAL) {
                optionalStart()
                openSections++
            }
            when (field) {
                // Four to nine digits, with a sign only beyond four, so "20" fails to parse while
                // "2020" reads as 2020.
                OpenEhrField.YEARS -> appendValue(field.field, 4, 9, SignStyle.EXCEEDS_PAD)
                OpenEhrField.MONTHS, OpenEhrField.DAYS -> appendLiteral('-').appendValue(field.field, 2)
                // The T separator is written only when the pattern also holds DAYS; a time-only
                // pattern starts at the bare hour.
                OpenEhrField.HOURS -> (if (OpenEhrField.DAYS in states) appendLiteral('T') else this).appendValue(field.field, 2)
                OpenEhrField.MINUTES, OpenEhrField.SECONDS -> appendLiteral(':').appendValue(field.field, 2)
                // Zero to nine fraction digits with the decimal point; a zero nano prints nothing,
                // so LocalTime 10:30 formats as "10:30:00", and 250,000,000 nanos print as ".25".
                OpenEhrField.NANOS -> appendFraction(field.field, 0, 9, true)
                // Prints and reads the offset as +HH:MM, with seconds added when present, and as Z
                // for a zero offset.
                OpenEhrField.OFFSET_SECONDS -> appendOffsetId()
            }
        }
    }.toFormatter()

    /**
     * Prints every field that [temporal] supports, so an openEHR value stops at its precision.
     */
    fun format(temporal: TemporalAccessor): String = formatter.format(temporal)

    /**
     * toLocalDateTime needs the year to have been read. A missing month or day becomes 1, and the
     * precision given to the wrapper keeps those values from showing.
     */
    fun <T> parseDate(text: String, query: (TemporalAccessor, OpenEhrField, OpenEhrDateTimeFormatterContext) -> T): T =
        parse(text, query) { parsed, precision ->
            OpenEhrLocalDate(parsed.toLocalDateTime().toLocalDate(), precision, context.patternFieldStates, context.resolverStyle)
        }

    /**
     * Passes each time component as read, or null when it is absent, and leaves the precision to
     * OpenEhrLocalTime.of or OpenEhrOffsetTime.of. The !! on the hour holds because both time
     * factories make HOURS REQUIRED.
     */
    fun <T> parseTime(text: String, query: (TemporalAccessor, OpenEhrField, OpenEhrDateTimeFormatterContext) -> T): T =
        parse(text, query) { parsed, _ ->
            val hour = parsed.valueOf(OpenEhrField.HOURS)!!
            val minute = parsed.valueOf(OpenEhrField.MINUTES)
            val second = parsed.valueOf(OpenEhrField.SECONDS)
            val nano = parsed.valueOf(OpenEhrField.NANOS)
            when (val offset = parsed.offset()) {
                null -> OpenEhrLocalTime.of(hour, minute, second, nano, context.patternFieldStates, context.resolverStyle)
                else -> OpenEhrOffsetTime.of(hour, minute, second, nano, offset, context.patternFieldStates, context.resolverStyle)
            }
        }

    /**
     * A read offset picks OpenEhrOffsetDateTime, otherwise OpenEhrLocalDateTime; "2020" becomes
     * 2020-01-01T00:00 at YEARS precision.
     */
    fun <T> parseDateTime(text: String, query: (TemporalAccessor, OpenEhrField, OpenEhrDateTimeFormatterContext) -> T): T =
        parse(text, query) { parsed, precision ->
            when (val offset = parsed.offset()) {
                null -> OpenEhrLocalDateTime(parsed.toLocalDateTime(), precision, context.patternFieldStates, context.resolverStyle)
                else -> OpenEhrOffsetDateTime(parsed.toLocalDateTime().atOffset(offset), precision, context.patternFieldStates, context.resolverStyle)
            }
        }

    /**
     * Reads the fields without resolving them, since resolving would turn a bare `10` into 10:00:00; the
     * precision is the finest field read.
     */
    private fun <T> parse(
        text: String,
        query: (TemporalAccessor, OpenEhrField, OpenEhrDateTimeFormatterContext) -> T,
        build: (TemporalAccessor, OpenEhrField) -> OpenEhrTemporal<*>
    ): T {
        // parseUnresolved returns null, with errorIndex set, when a REQUIRED part fails. It
        // succeeds with index short of the end when text is left over. The larger of the two
        // indexes is reported, so "2020-05-17x" fails at 10.
        val position = ParsePosition(0)
        val parsed = formatter.parseUnresolved(text, position)
        if (parsed == null || position.index < text.length) {
            val index = maxOf(position.errorIndex, position.index)
            throw DateTimeParseException("Text '$text' could not be parsed at index $index", text, index)
        }
        // The precision is the last field in enum order, other than the offset, that was read:
        // MINUTES for "10:30Z". A successful parse has read the REQUIRED first field of the
        // pattern, so such a field exists.
        val temporal = build(parsed, OpenEhrField.values().last { it != OpenEhrField.OFFSET_SECONDS && parsed.isSupported(it.field) })
        return query(temporal, temporal.precisionField, context)
    }

    /**
     * Null for a field that was not read; every value read here has at most nine digits and fits
     * in an Int.
     */
    private fun TemporalAccessor.valueOf(field: OpenEhrField): Int? =
        if (isSupported(field.field)) getLong(field.field).toInt() else null

    private fun TemporalAccessor.offset(): ZoneOffset? = valueOf(OpenEhrField.OFFSET_SECONDS)?.let { ZoneOffset.ofTotalSeconds(it) }

    /**
     * Absent parts take their minimum; out-of-range values throw DateTimeException.
     */
    private fun TemporalAccessor.toLocalDateTime(): LocalDateTime =
        LocalDateTime.of(
            valueOf(OpenEhrField.YEARS)!!, valueOf(OpenEhrField.MONTHS) ?: 1, valueOf(OpenEhrField.DAYS) ?: 1,
            valueOf(OpenEhrField.HOURS) ?: 0, valueOf(OpenEhrField.MINUTES) ?: 0, valueOf(OpenEhrField.SECONDS) ?: 0, valueOf(OpenEhrField.NANOS) ?: 0
        )

    /**
     * Each factory maps strict to STRICT or SMART and goes through of, so equal field maps share
     * one cached instance.
     */
    companion object {
        @JvmStatic
        @JvmOverloads
        fun ofLocalDate(strict: Boolean = true): OpenEhrDateTimeFormatter =
            of(OpenEhrField.DATE_FIELDS.associateWith { OpenEhrFieldState.REQUIRED }, strict)

        @JvmStatic
        @JvmOverloads
        fun ofOptionalLocalDate(strict: Boolean = true): OpenEhrDateTimeFormatter =
            of(OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.DATE_FIELDS), strict)

        @JvmStatic
        @JvmOverloads
        fun ofOptionalLocalTime(strict: Boolean = true): OpenEhrDateTimeFormatter =
            of(OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS), strict)

        @JvmStatic
        @JvmOverloads
        fun ofOptionalOffsetTime(strict: Boolean = true): OpenEhrDateTimeFormatter =
            of(OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS) + OPTIONAL_OFFSET, strict)

        /**
         * Text with an offset parses too, to an [OpenEhrOffsetDateTime].
         */
        @JvmStatic
        @JvmOverloads
        fun ofOptionalLocalDateTime(strict: Boolean = true): OpenEhrDateTimeFormatter =
            of(OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.DATE_FIELDS + OpenEhrField.TIME_FIELDS) + OPTIONAL_OFFSET, strict)

        // Has the same field states as ofOptionalLocalDateTime, so both return the same cached
        // formatter.
        @JvmStatic
        @JvmOverloads
        fun ofOptionalOffsetDateTime(strict: Boolean = true): OpenEhrDateTimeFormatter = ofOptionalLocalDateTime(strict)

        private val OPTIONAL_OFFSET = OpenEhrField.OFFSET_SECONDS to OpenEhrFieldState.OPTIONAL

        // The adapters ask for a formatter on every value, so each pattern is built once.
        private val FORMATTERS = ConcurrentHashMap<Pair<Map<OpenEhrField, OpenEhrFieldState>, Boolean>, OpenEhrDateTimeFormatter>()

        // Maps are compared by content, so a map rebuilt on each call still finds its cached
        // entry; computeIfAbsent builds a formatter at most once per key.
        private fun of(fieldStates: Map<OpenEhrField, OpenEhrFieldState>, strict: Boolean) =
            FORMATTERS.computeIfAbsent(fieldStates to strict) {
                OpenEhrDateTimeFormatter(OpenEhrDateTimeFormatterContext(fieldStates, if (strict) ResolverStyle.STRICT else ResolverStyle.SMART))
            }
    }
}
