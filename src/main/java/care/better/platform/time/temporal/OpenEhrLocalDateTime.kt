package care.better.platform.time.temporal

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import java.io.Serializable
import java.time.LocalDateTime
import java.time.format.ResolverStyle
import java.time.temporal.Temporal
import java.time.temporal.TemporalAccessor
import java.time.temporal.TemporalField
import java.time.temporal.TemporalUnit

/**
 * A wrapper around [LocalDateTime] that tracks its precision with [OpenEhrField]. Absent parts of a partial
 * value hold their minimum (month and day 1, time 00:00).
 */
class OpenEhrLocalDateTime(
    dateTime: LocalDateTime,
    precisionField: OpenEhrField,
    fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
    resolverStyle: ResolverStyle
) : OpenEhrTemporal<LocalDateTime>(dateTime, precisionField, fieldStates, resolverStyle), Serializable {

    override fun with(field: TemporalField, newValue: Long): Temporal =
        OpenEhrLocalDateTime(temporal.with(field, newValue), withTemporalField(field), fieldStates, resolverStyle)

    override fun plus(amountToAdd: Long, unit: TemporalUnit): Temporal =
        OpenEhrLocalDateTime(temporal.plus(amountToAdd, unit), withTemporalUnit(unit), fieldStates, resolverStyle)

    override fun toExactTemporal(): TemporalAccessor = takeIf { precisionField != OpenEhrField.NANOS } ?: temporal

    companion object {
        /**
         * An existing [OpenEhrLocalDateTime] is returned unchanged; anything else is converted with [LocalDateTime.from].
         */
        @JvmStatic
        fun from(temporal: TemporalAccessor, precisionField: OpenEhrField, context: OpenEhrDateTimeFormatterContext): OpenEhrLocalDateTime =
            when (temporal) {
                is OpenEhrLocalDateTime -> temporal
                else -> OpenEhrLocalDateTime(LocalDateTime.from(temporal), precisionField, context.patternFieldStates, context.resolverStyle)
            }
    }
}
