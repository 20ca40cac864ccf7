package care.better.platform.time.temporal

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import java.io.Serializable
import java.time.Clock
import java.time.DateTimeException
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.ResolverStyle
import java.time.temporal.Temporal
import java.time.temporal.TemporalAccessor
import java.time.temporal.TemporalField
import java.time.temporal.TemporalUnit

/**
 * A wrapper around [OffsetTime] that allows internal use of
 * [OpenEhrField] for internal precision tracking
 *
 * @param[time] A [OffsetTime] to provide basic functionality
 * @param[precisionField] A [OpenEhrField] field to track internal precision
 * @param[fieldStates] A map that contains [OpenEhrField] as key and [OpenEhrFieldState] as value
 * @param[resolverStyle] A [ResolverStyle] instance to determine the validity of the [Temporal]
 */
class OpenEhrOffsetTime(
    time: OffsetTime,
    precisionField: OpenEhrField,
    fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
    resolverStyle: ResolverStyle
) : OpenEhrTemporal<OffsetTime>(time, precisionField, fieldStates, resolverStyle),
    Comparable<OpenEhrOffsetTime>, Serializable {

    val time: OffsetTime = temporal

    override fun with(field: TemporalField, newValue: Long): Temporal {
        // Only the precision is recomputed from the changed field; the field states and resolver
        // style carry over unchanged.
        return OpenEhrOffsetTime(time.with(field, newValue), withTemporalField(field), fieldStates, resolverStyle)
    }

    override fun plus(amountToAdd: Long, unit: TemporalUnit): Temporal {
        // As with `with`, only the precision follows the unit, and the other tracking data is
        // kept.
        return OpenEhrOffsetTime(time.plus(amountToAdd, unit), withTemporalUnit(unit), fieldStates, resolverStyle)
    }

    override fun toExactTemporal(): TemporalAccessor {
        // At NANOS precision every field is present, so the plain OffsetTime is returned; at any
        // coarser precision this wrapper is returned so the precision is kept.
        return takeIf { precisionField != OpenEhrField.NANOS } ?: time
    }

    override fun compareTo(other: OpenEhrOffsetTime): Int {
        // Precision is ignored here. OffsetTime orders by UTC instant first, so 10:00+01:00
        // (09:00Z) sorts before 10:00Z.
        return time.compareTo(other.time)
    }

    companion object {
        @JvmStatic
        fun now(): OpenEhrOffsetTime {
            // The offset comes from the system default zone at the moment of the call.
            return now(Clock.systemDefaultZone())
        }

        @JvmStatic
        fun now(clock: Clock): OpenEhrOffsetTime {
            // Precision is fixed to MINIMUM here rather than derived from the clock value.
            return OpenEhrOffsetTime(
                OffsetTime.now(clock),
                OpenEhrField.MINIMUM,
                OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS),
                ResolverStyle.SMART
            )
        }

        /**
         * Obtains an instance of `OpenEhrOffsetTime` from an hour, minute, second
         * and nanosecond.
         *
         * This creates a time with the four components, without a date.
         * A missing minute, second or nanosecond is treated as zero, and the precision
         * is derived from the fields that are given.
         *
         * @param hour the hour-of-day to represent, not null
         * @param minute the minute-of-hour to represent
         * @param second the second-of-minute to represent
         * @param nano the nano-of-second to represent
         * @param offset the zone offset, not null
         *
         * @return The space-time coordinates with the internal precision tracking
         */
        @JvmStatic
        @JvmOverloads
        fun of(
            hour: Int,
            minute: Int? = null,
            second: Int? = null,
            nano: Int? = null,
            offset: ZoneOffset
        ): OpenEhrOffsetTime {
            // Delegates with the default time field states and the SMART resolver style.
            return of(hour, minute, second, nano, offset, OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS))
        }

        /**
         * Obtains an instance of `OpenEhrOffsetTime` from an hour, minute, second
         * and nanosecond.
         *
         * This creates a time with the four components, without a date.
         * A missing minute, second or nanosecond is treated as zero, and the precision
         * is derived from the fields that are given.
         *
         * @param hour the hour-of-day to represent, not null
         * @param minute the minute-of-hour to represent
         * @param second the second-of-minute to represent
         * @param nano the nano-of-second to represent
         * @param offset the zone offset, not null
         * @param fieldStates A map that contains [OpenEhrField] as key and [OpenEhrFieldState] as value
         * @param resolverStyle A [ResolverStyle] instance to determine the validity of the [Temporal]
         * @return The space-time coordinates with the internal precision tracking
         */
        @JvmStatic
        fun of(
            hour: Int,
            minute: Int? = null,
            second: Int? = null,
            nano: Int? = null,
            offset: ZoneOffset,
            fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
            resolverStyle: ResolverStyle = ResolverStyle.SMART
        ): OpenEhrOffsetTime {
            // Absent minute, second or nano become zero, so of(10, offset = UTC) is 10:00:00Z.
            // Out-of-range values such as hour 24 make OffsetTime.of throw DateTimeException.
            return OpenEhrOffsetTime(
                time = OffsetTime.of(hour, minute ?: 0, second ?: 0, nano ?: 0, offset),
                precisionField = OpenEhrLocalTime.getPrecision(hour, minute, second, nano)!!,
                fieldStates = fieldStates,
                resolverStyle = resolverStyle
            )
        }

        /**
         * Obtains an instance of `OpenEhrOffsetTime` from an `java.time.format` object, converting it if
         * necessary and adding the internal [precisionField] for precision tracking.
         *
         * This returns a `OpenEhrOffsetTime` with the specified [precisionField].
         * If the type [temporal] is a [OpenEhrOffsetTime], the resulted temporal is returned.
         *
         * The conversion first tries to obtain an [OffsetTime]. Unless the resolver style is strict,
         * it then falls back to an [OffsetDateTime] and finally to a [ZonedDateTime].
         *
         * @param temporal The [TemporalAccessor] object to be converted
         * @param precisionField The `OpenEhrField` representing the instance precision
         * @param context The parse context of the [care.better.platform.time.format.OpenEhrDateTimeFormatter]
         * @throws [DateTimeException] if the temporal cannot be converted
         * @return the created instance from the temporal parameter
         */
        @JvmStatic
        fun from(
            temporal: TemporalAccessor,
            precisionField: OpenEhrField,
            context: OpenEhrDateTimeFormatterContext
        ): OpenEhrOffsetTime {
            // An existing instance is returned as-is, and the given precisionField and context are
            // not applied.
            if (temporal is OpenEhrOffsetTime) {
                return temporal
            }
            // The order matters because the first query that succeeds wins. Under STRICT, only a
            // direct OffsetTime is accepted.
            val queries: List<(TemporalAccessor) -> OffsetTime> = mutableListOf<(TemporalAccessor) -> OffsetTime>().apply {
                add { t -> OffsetTime.from(t) }
                if (context.resolverStyle != ResolverStyle.STRICT) {
                    add { t -> OffsetDateTime.from(t).toOffsetTime() }
                    add { t -> ZonedDateTime.from(t).toOffsetDateTime().toOffsetTime() }
                }
            }
            for (query in queries) {
                // Any exception from a query moves on to the next query.
                try {
                    return OpenEhrOffsetTime(
                        time = query(temporal),
                        precisionField = precisionField,
                        fieldStates = context.patternFieldStates,
                        resolverStyle = context.resolverStyle
                    )
                } catch (ex: Exception) {
                    // Ignore
                }
            }
            // This is reached only when every query failed.
            throw DateTimeException("Invalid time $temporal")
        }
    }
}
