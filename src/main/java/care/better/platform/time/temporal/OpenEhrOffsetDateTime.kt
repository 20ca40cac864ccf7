package care.better.platform.time.temporal

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import java.io.Serializable
import java.time.OffsetDateTime
import java.time.format.ResolverStyle
import java.time.temporal.Temporal
import java.time.temporal.TemporalAccessor
import java.time.temporal.TemporalField
import java.time.temporal.TemporalUnit

/**
 * A wrapper around [OffsetDateTime] that tracks its precision with [OpenEhrField]. Absent parts of a partial
 * value hold their minimum (month and day 1, time 00:00).
 */
class OpenEhrOffsetDateTime(
    dateTime: OffsetDateTime,
    precisionField: OpenEhrField,
    fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
    resolverStyle: ResolverStyle
) : OpenEhrTemporal<OffsetDateTime>(dateTime, precisionField, fieldStates, resolverStyle), Serializable {

    override fun with(field: TemporalField, newValue: Long): Temporal =
        OpenEhrOffsetDateTime(temporal.with(field, newValue), withTemporalField(field), fieldStates, resolverStyle)

    override fun plus(amountToAdd: Long, unit: TemporalUnit): Temporal =
        OpenEhrOffsetDateTime(temporal.plus(amountToAdd, unit), withTemporalUnit(unit), fieldStates, resolverStyle)

    override fun toExactTemporal(): TemporalAccessor = takeIf { precisionField != OpenEhrField.NANOS } ?: temporal

    /**
     * Drops the offset and keeps the precision.
     */
    fun toLocalDateTime(): OpenEhrLocalDateTime =
        OpenEhrLocalDateTime(temporal.toLocalDateTime(), precisionField, fieldStates, resolverStyle)

    companion object {
        /**
         * An existing [OpenEhrOffsetDateTime] is returned unchanged; anything else is converted with [OffsetDateTime.from].
         */
        @JvmStatic
        fun from(temporal: TemporalAccessor, precisionField: OpenEhrField, context: OpenEhrDateTimeFormatterContext): OpenEhrOffsetDateTime =
            when (temporal) {
                is OpenEhrOffsetDateTime -> temporal
                else -> OpenEhrOffsetDateTime(OffsetDateTime.from(temporal), precisionField, context.patternFieldStates, context.resolverStyle)
            }
    }
}
