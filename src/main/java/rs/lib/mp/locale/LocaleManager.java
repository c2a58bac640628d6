package rs.lib.mp.locale;

/**
 * The current locale's texts; hands on to {@link Translator}.
 */
public final class LocaleManager {
    private LocaleManager() {
    }

    public static String translate(String key) {
        return Translator.translate(key);
    }
}
