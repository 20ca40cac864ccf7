/*
 * Converts XML strings to ZonedDateTime and back with the ISO_OFFSET_DATE_TIME format.
 */
package care.better.platform.time.xmladapters

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME

import javax.xml.bind.annotation.adapters.XmlAdapter

class ISOZonedDateTimeAdapter : XmlAdapter<String?, ZonedDateTime?>() {
    /**
     * Only the offset is written, not a region id, so unmarshalling yields a ZonedDateTime whose
     * zone is a fixed ZoneOffset.
     */
    @Throws(Exception::class)
    override fun marshal(v: ZonedDateTime?): String? = v?.let { ISO_OFFSET_DATE_TIME.format(it) }

    @Throws(Exception::class)
    override fun unmarshal(v: String?): ZonedDateTime? =
            v?.let { ZonedDateTime.parse(it, ISO_OFFSET_DATE_TIME) }
}
