package care.better.platform.time.example

import care.better.platform.time.temporal.OpenEhrLocalDate
import care.better.platform.time.temporal.OpenEhrOffsetTime
import care.better.platform.time.xmladapters.ISODurationAdapter
import care.better.platform.time.xmladapters.OpenEhrLocalDateAdapter
import care.better.platform.time.xmladapters.OpenEhrOffsetTimeAdapter
import java.io.File
import java.time.Duration
import javax.xml.bind.JAXBContext
import javax.xml.bind.Marshaller
import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter

/**
 * An example of the adapters in a JAXB-bound class.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
class Observation {
    @field:XmlJavaTypeAdapter(OpenEhrLocalDateAdapter::class)
    var date: OpenEhrLocalDate? = null

    @field:XmlJavaTypeAdapter(OpenEhrOffsetTimeAdapter::class)
    var time: OpenEhrOffsetTime? = null

    @field:XmlJavaTypeAdapter(ISODurationAdapter::class)
    var duration: Duration? = null
}

/**
 * Reads the observation in the XML file named by the first argument, prints its values with their
 * precision, and prints the XML that it marshals back.
 */
fun main(args: Array<String>) {
    val context = JAXBContext.newInstance(Observation::class.java)
    val observation = context.createUnmarshaller().unmarshal(File(args[0])) as Observation
    println("date: ${observation.date?.temporal} at ${observation.date?.precisionField} precision")
    println("time: ${observation.time?.time} at ${observation.time?.precisionField} precision")
    println("duration: ${observation.duration}")
    context.createMarshaller().apply { setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true) }.marshal(observation, System.out)
}
