package rs.lib.mp.locale;

/**
 * Translated texts by their English key, and the common button texts.
 */
public final class Strings {
    private Strings() {
    }

    public static String get(String key) {
        return Translator.translate(key);
    }

    public static CharSequence acceptText() {
        return Translator.translate("OK");
    }
}
