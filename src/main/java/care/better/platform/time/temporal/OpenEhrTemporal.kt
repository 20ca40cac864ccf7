package care.better.platform.time.temporal

import java.io.Serializable
import java.time.format.ResolverStyle
import java.time.temporal.ChronoField
import java.time.temporal.Temporal
import java.time.temporal.TemporalAccessor
import java.time.temporal.TemporalField
import java.time.temporal.TemporalUnit
import java.time.temporal.UnsupportedTemporalTypeException

/**
 * The base of every openEHR temporal: a wrapped [Temporal] that hides the fields finer than its
 * [precisionField], so `10:30` at MINUTES precision has no seconds.
 *
 * @param[temporal] The wrapped [Temporal]
 * @param[precisionField] A [OpenEhrField] field to track internal precision
 * @param[fieldStates] A map that contains [OpenEhrField] as key and [OpenEhrFieldState] as value
 * @param[resolverStyle] A [ResolverStyle] instance to determine the validity of the [Temporal]
 */
abstract class OpenEhrTemporal<T : Temporal>(
    val temporal: T,
    val precisionField: OpenEhrField,
    val fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
    val resolverStyle: ResolverStyle
) : Temporal, Serializable {

    /**
     * The plain [Temporal] at full precision, otherwise this wrapper.
     */
    abstract fun toExactTemporal(): TemporalAccessor

    /**
     * A field is supported when the wrapped value supports it and it is not finer than the precision;
     * the offset is never hidden.
     */
    override fun isSupported(field: TemporalField): Boolean =
        temporal.isSupported(field) && (field == ChronoField.OFFSET_SECONDS || isWithinPrecision(field.baseUnit))

    override fun getLong(field: TemporalField): Long {
        if (!isSupported(field)) {
            throw UnsupportedTemporalTypeException("Unsupported field: $field")
        }
        return temporal.getLong(field)
    }

    override fun isSupported(unit: TemporalUnit): Boolean = temporal.isSupported(unit)

    override fun until(endExclusive: Temporal, unit: TemporalUnit): Long =
        temporal.until((endExclusive as? OpenEhrTemporal<*>)?.temporal ?: endExclusive, unit)

    fun isStrictlySupportedUnit(unit: TemporalUnit): Boolean = isSupported(unit) && isWithinPrecision(unit)

    /**
     * The precision after a change by [unit]: the finer of the current one and the one that the unit reaches.
     */
    fun withTemporalUnit(unit: TemporalUnit): OpenEhrField =
        maxOf(precisionField, OpenEhrField.values().first { it.field.baseUnit.duration <= unit.duration })

    /**
     * The precision after [field] is set; a new offset keeps it.
     */
    fun withTemporalField(field: TemporalField): OpenEhrField =
        if (field == ChronoField.OFFSET_SECONDS) precisionField else withTemporalUnit(field.baseUnit)

    private fun isWithinPrecision(unit: TemporalUnit): Boolean =
        unit.duration >= precisionField.field.baseUnit.duration

    companion object {
        /**
         * The first field is REQUIRED, the others OPTIONAL.
         */
        @JvmStatic
        fun getDefaultFieldStates(fields: List<OpenEhrField>): Map<OpenEhrField, OpenEhrFieldState> =
            fields.associateWith { if (it == fields.first()) OpenEhrFieldState.REQUIRED else OpenEhrFieldState.OPTIONAL }
    }
}
