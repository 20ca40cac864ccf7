/*
 * Converts XML year strings to Year and back, sharing the ofOptionalLocalDate formatter.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter

import java.time.Year

import javax.xml.bind.annotation.adapters.XmlAdapter

class ISOYearAdapter : XmlAdapter<String?, Year?>() {
    override fun marshal(v: Year?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDate().format(it) }

    /**
     * Year.from keeps only the year of the parsed value and throws DateTimeException when it has
     * none.
     */
    override fun unmarshal(v: String?): Year? =
            v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDate(false).parseDate(it) { t, _, _ -> Year.from(t) } }
}
