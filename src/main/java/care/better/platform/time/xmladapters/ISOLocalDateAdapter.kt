/*
 * Converts XML date strings to LocalDate and back through OpenEhrDateTimeFormatter, keeping null
 * as null.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter

import java.time.LocalDate

import javax.xml.bind.annotation.adapters.XmlAdapter

/**
 * XML adapter for the JAXB bindings that use date format.
 */
class ISOLocalDateAdapter : XmlAdapter<String?, LocalDate?>() {

    override fun unmarshal(v: String?): LocalDate? = v?.let {
        // LocalDate.from needs year, month and day from the parsed temporal and throws
        // DateTimeException if any is missing.
        OpenEhrDateTimeFormatter.ofLocalDate(false).parseDate(it) { t, _, _ -> LocalDate.from(t) }
    }

    override fun marshal(v: LocalDate?): String? = v?.let {
        OpenEhrDateTimeFormatter.ofLocalDate().format(v)
    }
}
