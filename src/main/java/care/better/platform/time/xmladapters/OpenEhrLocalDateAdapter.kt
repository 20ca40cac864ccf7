/*
 * Converts XML date strings to OpenEhrLocalDate and back through the ofOptionalLocalDate
 * formatter, keeping null as null.
 */
package care.better.platform.time.xmladapters

import care.better.platform.time.format.OpenEhrDateTimeFormatter
import care.better.platform.time.temporal.OpenEhrLocalDate

import javax.xml.bind.annotation.adapters.XmlAdapter

class OpenEhrLocalDateAdapter : XmlAdapter<String?, OpenEhrLocalDate?>() {

    override fun marshal(v: OpenEhrLocalDate?): String? = v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDate().format(it) }

    /**
     * The parsed temporal is handed to OpenEhrLocalDate.from together with the precision and
     * context the parser reports, so the result is built from all three.
     */
    override fun unmarshal(v: String?): OpenEhrLocalDate? =
            v?.let { OpenEhrDateTimeFormatter.ofOptionalLocalDate(false).parseDate(it) { t, precision, context -> OpenEhrLocalDate.from(t, precision, context) } }

}
