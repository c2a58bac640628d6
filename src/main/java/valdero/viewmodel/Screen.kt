package valdero.viewmodel

/**
 * The photo editor's screens, in the order the flow goes through them.
 */
enum class Screen {
    ROTATE,
    ERASER_CHOICE,
    OUTLINE,
    SKY_EDITOR,
    HORIZON_LEVEL,
    CROP,
    PROPERTIES,
}
