package care.better.platform.time

import care.better.platform.time.temporal.OpenEhrField
import care.better.platform.time.temporal.OpenEhrFieldState
import java.time.format.ResolverStyle

/**
 * The parse context of the [care.better.platform.time.format.OpenEhrDateTimeFormatter]: which fields its
 * pattern holds, each REQUIRED or OPTIONAL, and the resolver style it was built with.
 */
class OpenEhrDateTimeFormatterContext(
    val patternFieldStates: Map<OpenEhrField, OpenEhrFieldState>,
    val resolverStyle: ResolverStyle
)
