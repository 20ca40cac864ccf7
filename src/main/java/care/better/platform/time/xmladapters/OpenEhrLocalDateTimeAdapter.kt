/*
 * Converts XML date-time strings to OpenEhrLocalDateTime and back through the
 * ofOptionalLocalDateTime formatter.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter
import care.better.platform.time.temporal.OpenEhrLocalDateTime
import care.better.platform.time.temporal.OpenEhrOffsetDateTime

import javax.xml.bind.annotation.adapters.XmlAdapter

class OpenEhrLocalDateTimeAdapter : XmlAdapter<String?, OpenEhrLocalDateTime?>() {
    override fun marshal(v: OpenEhrLocalDateTime?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDateTime().format(it) }

    override fun unmarshal(v: String?): OpenEhrLocalDateTime? =
            v?.let {
                // A result parsed as an OpenEhrOffsetDateTime is accepted and converted by its
                // toLocalDateTime instead of being rejected. Every other temporal is built by
                // OpenEhrLocalDateTime.from with the reported precision and context.
                OpenEhrDateTimeFormatter.ofOptionalLocalDateTime(false).parseDateTime(it) { t, precision, context ->
                    when (t) {
                        is OpenEhrOffsetDateTime -> t.toLocalDateTime()
                        else -> OpenEhrLocalDateTime.from(t, precision, context)
                    }
                }
            }
}
