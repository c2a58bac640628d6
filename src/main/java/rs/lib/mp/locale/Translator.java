package rs.lib.mp.locale;

import java.util.HashMap;

/**
 * Translates the app's English keys. A key with no translation is its own text.
 */
public final class Translator {
    private static final HashMap<String, String> texts = new HashMap<>();

    private Translator() {
    }

    public static String translate(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }
}
