/*
 * Converts XML year-month strings to YearMonth and back using the ofOptionalLocalDate formatter.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter

import java.time.YearMonth

import javax.xml.bind.annotation.adapters.XmlAdapter

class ISOYearMonthAdapter : XmlAdapter<String?, YearMonth?>() {
    override fun marshal(v: YearMonth?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDate().format(it) }

    /**
     * YearMonth.from needs both year and month from the parsed value and throws DateTimeException
     * when either is missing.
     */
    override fun unmarshal(v: String?): YearMonth? =
            v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDate(false).parseDate(it) { t, _, _ -> YearMonth.from(t) } }
}
