package yo.host.settings.general

import yo.lib.model.repository.Options

/**
 * General settings, kept in the options under "general": "parallax" and "magicParallax", both on
 * unless set.
 */
object GeneralSettings {
    @JvmStatic
    fun isParallaxEnabled(): Boolean = read("parallax")

    @JvmStatic
    fun isMagicParallaxEnabled(): Boolean = read("magicParallax")

    private fun read(key: String): Boolean =
        Options.read.json.optJSONObject("general")?.optBoolean(key, true) ?: true
}
