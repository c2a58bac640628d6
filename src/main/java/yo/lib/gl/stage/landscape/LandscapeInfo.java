package yo.lib.gl.stage.landscape;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A landscape's description: its id, manifest and local files. Edits are told to the listeners of
 * onChange by apply(), with a {@link LandscapeInfoDelta}.
 */
public class LandscapeInfo {
    public static final Companion Companion = new Companion();
    public final Signal<Event> onChange = new Signal<>();
    private final String id;
    private LandscapeManifest manifest = new LandscapeManifest();
    private LandscapeViewInfo defaultView;
    private String localPath;
    private boolean allInvalid;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
        defaultView = null;
    }

    public LandscapeViewInfo getDefaultView() {
        if (defaultView == null) {
            defaultView = new LandscapeViewInfo(this, manifest.getDefaultView());
        }
        return defaultView;
    }

    /** Where the landscape's files are; a native landscape's are in the app's assets, landscape/<id>. */
    public String getLocalPath() {
        if (localPath == null && Companion.isNative(id)) {
            return "landscape/" + id;
        }
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isContentUri() {
        return id != null && id.startsWith("content:");
    }

    /** Marks everything changed; apply() tells it. */
    public void invalidateAll() {
        allInvalid = true;
    }

    public void apply() {
        LandscapeInfoDelta delta = new LandscapeInfoDelta();
        delta.all = allInvalid;
        allInvalid = false;
        onChange.dispatch(new DeltaEvent("change", delta));
    }

    @Override
    public String toString() {
        return "LandscapeInfo(" + id + ")";
    }

    public static final class Companion {
        /** The landscapes built into the app; photo and showcase landscapes are not native. */
        private static final Set<String> NATIVE_IDS = new HashSet<>(Arrays.asList("winter", "summer", "ocean", "station", "halloween"));

        private Companion() {
        }

        public final boolean isNative(String landscapeId) {
            return NATIVE_IDS.contains(landscapeId);
        }
    }
}
