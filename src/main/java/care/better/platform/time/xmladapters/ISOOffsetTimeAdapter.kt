/*
 * Converts XML time strings to OffsetTime and back through the ofOptionalOffsetTime formatter,
 * keeping null as null.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter
import care.better.platform.time.temporal.OpenEhrField
import care.better.platform.time.temporal.OpenEhrOffsetTime

import java.time.OffsetTime

import javax.xml.bind.annotation.adapters.XmlAdapter

class ISOOffsetTimeAdapter : XmlAdapter<String?, OffsetTime?>() {
    override fun marshal(v: OffsetTime?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalOffsetTime().format(it) }

    override fun unmarshal(v: String?): OffsetTime? = v?.let {
        OpenEhrDateTimeFormatter.ofOptionalOffsetTime(false).parseTime(it) { t, _, _ ->
            when {
                // An OpenEhrOffsetTime whose precisionField is at or below SECONDS is rebuilt from
                // the local time and offset of its wrapped time. Any other parsed temporal goes
                // through OffsetTime.from, which throws DateTimeException if it lacks a time or an
                // offset.
                t is OpenEhrOffsetTime && t.precisionField <= OpenEhrField.SECONDS -> OffsetTime.of(t.time.toLocalTime(), t.time.offset)
                else -> OffsetTime.from(t)
            }
        }
    }
}
