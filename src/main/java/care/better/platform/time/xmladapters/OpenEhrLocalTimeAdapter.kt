/*
 * Converts XML time strings to OpenEhrLocalTime and back through the ofOptionalLocalTime
 * formatter.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter
import care.better.platform.time.temporal.OpenEhrLocalTime

import javax.xml.bind.annotation.adapters.XmlAdapter

class OpenEhrLocalTimeAdapter : XmlAdapter<String?, OpenEhrLocalTime?>() {
    override fun marshal(v: OpenEhrLocalTime?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalTime().format(it) }

    /**
     * Unmarshal passes false to the factory, while marshal uses its default. The result comes from
     * OpenEhrLocalTime.from with the parser's precision and context.
     */
    override fun unmarshal(v: String?): OpenEhrLocalTime? =
            v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalTime(false).parseTime(it) { t, precision, context -> OpenEhrLocalTime.from(t, precision, context) } }
}
