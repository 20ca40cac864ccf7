package care.better.platform.time.temporal

/**
 * Whether a field of a pattern must be present in the text or may be left out.
 */
enum class OpenEhrFieldState {
    REQUIRED,
    OPTIONAL
}
