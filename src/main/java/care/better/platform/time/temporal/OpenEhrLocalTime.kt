/*
 * Wraps a LocalTime with the precision field, field states and resolver style held by
 * OpenEhrTemporal, so that a partial time such as hour-only can be represented. The with and plus
 * methods work on the inner LocalTime and wrap the result again, carrying the field states and
 * resolver style over unchanged. The companion builds instances from nullable components and
 * derives the precision from which of them are present. atOffset turns the value into an
 * OpenEhrOffsetTime that keeps only the components strictly supported at this precision.
 */
package care.better.platform.time.temporal

import care.better.platform.time.OpenEhrDateTimeFormatterContext
import java.io.Serializable
import java.time.Clock
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.ResolverStyle
import java.time.temporal.ChronoUnit
import java.time.temporal.Temporal
import java.time.temporal.TemporalAccessor
import java.time.temporal.TemporalField
import java.time.temporal.TemporalUnit

public class OpenEhrLocalTime(time: LocalTime,
                              precisionField: OpenEhrField,
                              fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
                              resolverStyle: ResolverStyle)
  : OpenEhrTemporal<LocalTime>(time, precisionField, fieldStates, resolverStyle), Comparable<OpenEhrLocalTime>, Serializable {

  public val time: LocalTime = temporal

  public override fun with(field: TemporalField, newValue: Long): Temporal =
    time.with(field, newValue).run {
      OpenEhrLocalTime(this, withTemporalField(field), fieldStates, resolverStyle)
    }

  public override fun plus(amountToAdd: Long, unit: TemporalUnit): Temporal =
    time.plus(amountToAdd, unit).run {
      OpenEhrLocalTime(this, withTemporalUnit(unit), fieldStates, resolverStyle)
    }

  /**
   * At NANOS precision the value is fully specified, so the plain LocalTime is returned; any
   * coarser precision keeps this wrapper.
   */
  public override fun toExactTemporal(): TemporalAccessor =
    this.takeIf { precisionField != OpenEhrField.NANOS } ?: time

  public fun atOffset(offset: ZoneOffset): OpenEhrOffsetTime =
    OpenEhrOffsetTime.of(
      hour = time.hour,
      minute = time.minute.takeIf { isStrictlySupportedUnit(ChronoUnit.MINUTES) },
      second = time.second.takeIf { isStrictlySupportedUnit(ChronoUnit.SECONDS) },
      nano = time.nano.takeIf {
        // Fractional seconds are kept when any of nano, micro or milli precision is strictly
        // supported.
        isStrictlySupportedUnit(ChronoUnit.NANOS)
          || isStrictlySupportedUnit(ChronoUnit.MICROS)
          || isStrictlySupportedUnit(ChronoUnit.MILLIS)
      },
      offset = offset,
      fieldStates = fieldStates + (OpenEhrField.OFFSET_SECONDS to OpenEhrFieldState.OPTIONAL),
      resolverStyle = resolverStyle,
    )

  /**
   * Only the clock time is compared, so 10:00 at HOURS precision and 10:00:00 at SECONDS precision
   * compare as 0.
   */
  override fun compareTo(other: OpenEhrLocalTime): Int = time.compareTo(other.time)

  public companion object {
    @JvmStatic
    public fun now(): OpenEhrLocalTime = now(Clock.systemDefaultZone())

    @JvmStatic
    public fun now(clock: Clock): OpenEhrLocalTime =
      OpenEhrLocalTime(LocalTime.now(clock), OpenEhrField.MINIMUM, OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS), ResolverStyle.SMART)

    @JvmOverloads
    @JvmStatic
    public fun of(
      hour: Int,
      minute: Int? = null,
      second: Int? = null,
      nano: Int? = null,
    ): OpenEhrLocalTime =
      of(
        hour = hour,
        minute = minute,
        second = second,
        nano = nano,
        fieldStates = OpenEhrTemporal.getDefaultFieldStates(OpenEhrField.TIME_FIELDS),
      )

    // Missing components become 0 in the LocalTime, while the precision comes from getPrecision;
    // hour is non-null here, so the !! never throws.
    @JvmStatic
    public fun of(
      hour: Int,
      minute: Int? = null,
      second: Int? = null,
      nano: Int? = null,
      fieldStates: Map<OpenEhrField, OpenEhrFieldState>,
      resolverStyle: ResolverStyle = ResolverStyle.SMART,
    ): OpenEhrLocalTime =
      OpenEhrLocalTime(
        time = LocalTime.of(hour, minute ?: 0, second ?: 0, nano ?: 0),
        precisionField = getPrecision(hour, minute, second, nano)!!,
        fieldStates = fieldStates,
        resolverStyle = resolverStyle,
      )

    // Precision is set by the first null component in the order hour, minute, second, nano: (10,
    // 30, null, null) gives MINUTES, and any values after that first null do not change it.
    @JvmStatic
    public fun getPrecision(hour: Int?, minute: Int?, second: Int?, nano: Int?): OpenEhrField? = when {
      hour == null   -> null
      minute == null -> OpenEhrField.HOURS
      second == null -> OpenEhrField.MINUTES
      nano == null   -> OpenEhrField.SECONDS
      else           -> OpenEhrField.NANOS
    }

    // An existing OpenEhrLocalTime is returned as it is, ignoring the given precision and context.
    @JvmStatic
    public fun from(temporal: TemporalAccessor, precisionField: OpenEhrField, context: OpenEhrDateTimeFormatterContext): OpenEhrLocalTime =
      when (temporal) {
        is OpenEhrLocalTime -> temporal
        else                -> OpenEhrLocalTime(LocalTime.from(temporal), precisionField, context.patternFieldStates, context.resolverStyle)
      }
  }
}
