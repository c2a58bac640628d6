package app.editor.valdero.fragments

/**
 * The sky editing screen. It shows its title.
 */
class EditorFragment : PlaceholderFragment("Erase the sky")
