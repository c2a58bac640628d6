package app.editor.valdero.fragments

/**
 * The editor's default screen: the rotate and the eraser choice steps. It shows its title.
 */
class DefaultFragment : PlaceholderFragment("Sky")
