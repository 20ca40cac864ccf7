/*
 * Unmarshals observation.xml through the adapters on Observation and checks the precisions and the
 * duration it reads. It then marshals the object back and compares the result with the resource.
 */
package care.better.platform.time.example

import care.better.platform.time.temporal.OpenEhrField
import java.io.StringWriter
import java.time.Duration
import javax.xml.bind.JAXBContext
import kotlin.test.Test
import kotlin.test.assertEquals

class ObservationBindingTest {

    @Test
    fun jaxbBindsTheAdaptersBothWays() {
        val context = JAXBContext.newInstance(Observation::class.java)
        val xml = javaClass.getResource("/observation.xml")!!
        val observation = context.createUnmarshaller().unmarshal(xml) as Observation
        assertEquals(OpenEhrField.MONTHS, observation.date!!.precisionField)
        assertEquals(OpenEhrField.MINUTES, observation.time!!.precisionField)
        assertEquals(Duration.ofMinutes(90), observation.duration)
        val written = StringWriter().also { context.createMarshaller().marshal(observation, it) }.toString()
        // The marshaller is not set to format its output, so the expected text is the resource
        // with each line trimmed and all lines joined.
        assertEquals(xml.readText().lines().joinToString("") { it.trim() }, written)
    }
}
