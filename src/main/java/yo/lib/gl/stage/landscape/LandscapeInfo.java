package yo.lib.gl.stage.landscape;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A landscape's description.
 */
public class LandscapeInfo {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        /** The landscapes built into the app; photo and showcase landscapes are not native. */
        private static final Set<String> NATIVE_IDS = new HashSet<>(Arrays.asList("winter", "summer", "ocean", "station", "halloween"));

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isNative(String landscapeId) {
            return NATIVE_IDS.contains(landscapeId);
        }
    }
}
