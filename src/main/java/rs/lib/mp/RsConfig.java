package rs.lib.mp;

/**
 * Library settings read at run time.
 */
public final class RsConfig {
    /** An existing photo landscape is read again from its files when its blur is edited. */
    public static boolean loadPhotoFromFile = true;

    private RsConfig() {
    }
}
