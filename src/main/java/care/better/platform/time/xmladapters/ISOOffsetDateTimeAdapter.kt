/*
 * Converts XML strings to OffsetDateTime and back with the JDK ISO_OFFSET_DATE_TIME format.
 */
package care.better.platform.time.xmladapters

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME

import javax.xml.bind.annotation.adapters.XmlAdapter

class ISOOffsetDateTimeAdapter : XmlAdapter<String?, OffsetDateTime?>() {
    override fun marshal(v: OffsetDateTime?): String? = v?.let { ISO_OFFSET_DATE_TIME.format(it) }

    /**
     * Text without an offset, such as "2020-01-02T03:04", fails with DateTimeParseException.
     */
    override fun unmarshal(v: String?): OffsetDateTime? =
            v?.let { OffsetDateTime.parse(it, ISO_OFFSET_DATE_TIME) }
}
