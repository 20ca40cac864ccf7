/*
 * Converts XML strings to and from joda-time DateTime values, reading with the lenient ISO parser
 * and writing with the full ISO date-time format; null stays null.
 */
package care.better.platform.time.xmladapters

import javax.xml.bind.annotation.adapters.XmlAdapter

import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat.dateTime
import org.joda.time.format.ISODateTimeFormat.dateTimeParser

/**
 * XML adapter for the JAXB bindings that use joda-time.
 */
class ISODateTimeAdapter : XmlAdapter<String?, DateTime?>() {
    companion object {

        private val DATE_TIME_FORMATTER = dateTime().withOffsetParsed()
        /**
         * withOffsetParsed keeps the offset written in the text on the parsed DateTime rather than
         * moving it to the default zone.
         */
        private val DATE_TIME_PARSER = dateTimeParser().withOffsetParsed()
    }


    override fun unmarshal(v: String?): DateTime? =
            v?.let { DATE_TIME_PARSER.parseDateTime(it) }

    /**
     * Output always includes milliseconds, so "2020-01-02T03:04:05+01:00" comes back as
     * "2020-01-02T03:04:05.000+01:00".
     */
    override fun marshal(v: DateTime?): String? =
            v?.let { DATE_TIME_FORMATTER.print(it) }

}
