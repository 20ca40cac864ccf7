package care.better.platform.time.temporal

import java.time.temporal.ChronoField

/**
 * The fields of an openEHR date or time, ordered from the coarsest precision to the finest.
 * OFFSET_SECONDS comes last and is not a precision.
 *
 * @param[field] The [ChronoField] that holds the value of the field
 */
enum class OpenEhrField(val field: ChronoField) {
    YEARS(ChronoField.YEAR),
    MONTHS(ChronoField.MONTH_OF_YEAR),
    DAYS(ChronoField.DAY_OF_MONTH),
    HOURS(ChronoField.HOUR_OF_DAY),
    MINUTES(ChronoField.MINUTE_OF_HOUR),
    SECONDS(ChronoField.SECOND_OF_MINUTE),
    NANOS(ChronoField.NANO_OF_SECOND),
    OFFSET_SECONDS(ChronoField.OFFSET_SECONDS);

    companion object {
        /**
         * The finest precision.
         */
        @JvmField
        val MINIMUM: OpenEhrField = NANOS

        @JvmField
        val DATE_FIELDS: List<OpenEhrField> = listOf(YEARS, MONTHS, DAYS)

        @JvmField
        val TIME_FIELDS: List<OpenEhrField> = listOf(HOURS, MINUTES, SECONDS, NANOS)
    }
}
