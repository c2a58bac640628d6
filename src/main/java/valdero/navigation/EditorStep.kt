package valdero.navigation

/**
 * The editor steps a screen leaves forward from.
 */
enum class EditorStep {
    OUTLINE,
    HORIZON_LEVEL,
    CROP
}
