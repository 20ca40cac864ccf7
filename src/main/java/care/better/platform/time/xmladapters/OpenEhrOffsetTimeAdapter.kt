/*
 * Converts XML time strings to OpenEhrOffsetTime and back through the ofOptionalOffsetTime
 * formatter.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter
import care.better.platform.time.temporal.OpenEhrOffsetTime

import javax.xml.bind.annotation.adapters.XmlAdapter

class OpenEhrOffsetTimeAdapter : XmlAdapter<String?, OpenEhrOffsetTime?>() {
    override fun marshal(v: OpenEhrOffsetTime?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalOffsetTime().format(it) }

    /**
     * Unlike ISOOffsetTimeAdapter, the parsed temporal is not narrowed to a plain OffsetTime.
     * OpenEhrOffsetTime.from receives it with the precision and context.
     */
    override fun unmarshal(v: String?): OpenEhrOffsetTime? =
            v?.let { OpenEhrDateTimeFormatter.ofOptionalOffsetTime(false).parseTime(it) { t, precision, context -> OpenEhrOffsetTime.from(t, precision, context) } }
}
