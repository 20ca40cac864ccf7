/*
 * Converts XML date-time strings to OpenEhrOffsetDateTime and back through the
 * ofOptionalOffsetDateTime formatter.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter
import care.better.platform.time.temporal.OpenEhrOffsetDateTime

import javax.xml.bind.annotation.adapters.XmlAdapter

class OpenEhrOffsetDateTimeAdapter : XmlAdapter<String?, OpenEhrOffsetDateTime?>() {
    override fun marshal(v: OpenEhrOffsetDateTime?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalOffsetDateTime().format(it) }

    /**
     * Failures from parseDateTime or OpenEhrOffsetDateTime.from leave unmarshal unchanged. Only a
     * null string short-circuits to null, so an empty string still reaches the parser.
     */
    override fun unmarshal(v: String?): OpenEhrOffsetDateTime? =
            v?.let { OpenEhrDateTimeFormatter.ofOptionalOffsetDateTime(false).parseDateTime(it) { t, precision, context -> OpenEhrOffsetDateTime.from(t, precision, context) } }
}
