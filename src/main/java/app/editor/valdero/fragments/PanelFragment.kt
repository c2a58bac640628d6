package app.editor.valdero.fragments

/**
 * The sky editing panel, opened from crop. It shows its title.
 */
class PanelFragment : PlaceholderFragment("Erase the sky")
