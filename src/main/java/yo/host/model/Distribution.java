package yo.host.model;

/**
 * How the app is distributed.
 */
public final class Distribution {
    private Distribution() {
    }

    /** The store the build is published in. */
    public enum StoreType {
        GOOGLE, HUAWEI
    }
}
