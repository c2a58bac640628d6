package yo.lib.gl.stage.landscape;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A landscape's description: its id, the folder its files are in (null until it is saved) and its manifest.
 */
public class LandscapeInfo {
    public static final Companion Companion = new Companion(null);

    private final String id;
    private String localPath;
    private LandscapeManifest manifest = new LandscapeManifest();
    private LandscapeViewInfo defaultView;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
        defaultView = null;
    }

    /** The default view of the manifest, with this landscape as its owner. */
    public LandscapeViewInfo getDefaultView() {
        if (defaultView == null) {
            defaultView = new LandscapeViewInfo(this, manifest.getDefaultView());
        }
        return defaultView;
    }

    @Override
    public String toString() {
        return "LandscapeInfo(" + id + ", " + localPath + ")";
    }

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
