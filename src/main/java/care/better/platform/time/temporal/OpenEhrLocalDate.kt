package care.better.platform.time.temporal

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import java.io.Serializable
import java.time.LocalDate
import java.time.format.ResolverStyle
import java.time.temporal.Temporal
import java.time.temporal.TemporalAccessor
import java.time.temporal.TemporalField
import java.time.temporal.TemporalUnit

/**
 * A wrapper around [LocalDate] that tracks its precision with [OpenEhrField]. Absent parts of a partial
 * value hold their minimum (month and day 1, time 00:00).
 */
class OpenEhrLocalDate(
    date: LocalDate,
    precisionField: OpenEhrField,
    fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
    resolverStyle: ResolverStyle
) : OpenEhrTemporal<LocalDate>(date, precisionField, fieldStates, resolverStyle), Serializable {

    override fun with(field: TemporalField, newValue: Long): Temporal =
        OpenEhrLocalDate(temporal.with(field, newValue), withTemporalField(field), fieldStates, resolverStyle)

    override fun plus(amountToAdd: Long, unit: TemporalUnit): Temporal =
        OpenEhrLocalDate(temporal.plus(amountToAdd, unit), withTemporalUnit(unit), fieldStates, resolverStyle)

    override fun toExactTemporal(): TemporalAccessor = takeIf { precisionField != OpenEhrField.DAYS } ?: temporal

    companion object {
        /**
         * An existing [OpenEhrLocalDate] is returned unchanged; anything else is converted with [LocalDate.from].
         */
        @JvmStatic
        fun from(temporal: TemporalAccessor, precisionField: OpenEhrField, context: OpenEhrDateTimeFormatterContext): OpenEhrLocalDate =
            when (temporal) {
                is OpenEhrLocalDate -> temporal
                else -> OpenEhrLocalDate(LocalDate.from(temporal), precisionField, context.patternFieldStates, context.resolverStyle)
            }
    }
}
