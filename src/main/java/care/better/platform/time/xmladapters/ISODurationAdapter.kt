package care.better.platform.time.xmladapters

import java.time.Duration

import javax.xml.bind.annotation.adapters.XmlAdapter

/**
 * XML adapter for the JAXB bindings that use ISO 8601 durations.
 */
class ISODurationAdapter : XmlAdapter<String?, Duration?>() {

    /**
     * Null passes through; "PT1H30M" parses to 90 minutes, and bad text throws
     * DateTimeParseException.
     */
    override fun unmarshal(v: String?): Duration? = v?.let { Duration.parse(it) }
    override fun marshal(v: Duration?): String? = v?.toString()
}
