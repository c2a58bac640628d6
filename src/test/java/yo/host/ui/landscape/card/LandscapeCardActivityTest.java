/*
 * Opens landscape card activities against a local server and checks the CardFragment's
 * RecyclerView. Row 0 is the cover header and row 1 a placeholder, and a third child appears as
 * footer while a load runs or after it fails. revealCover reloads the CoverFragment and records
 * how the cover ImageView looked when onCoverLoaded fired. The tests compare a fresh native cover,
 * a cached photo cover, a remote photo landscape's cover, the retry row after a failed load, and a
 * reload asked for during a load.
 */
package yo.host.ui.landscape.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yo.lib.model.landscape.LoadShowcaseTaskTest.idleUntil;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.event.EventListener;
import stubs.server.StubServer;
import yo.app.R;
import yo.lib.mp.model.landscape.RemoteLandscapeFiles;

@RunWith(RobolectricTestRunner.class)
public class LandscapeCardActivityTest {
    private String serverUrl;

    @Before
    public void setUp() {
        // Reset before each test because one test points the URL at a missing path.
        serverUrl = StubServer.start().baseUrl() + "/card";
        System.setProperty("yo.server.url", serverUrl);
    }

    /**
     * Tests passing true for skipCoverLoading start the cover load themselves through reload().
     */
    private static FragmentActivity open(Class<? extends FragmentActivity> type, String landscapeId, boolean skipCoverLoading) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("landscapeId", landscapeId)
                .putExtra("skipCoverLoading", skipCoverLoading);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static CardFragment card(FragmentActivity activity) {
        return (CardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView list(FragmentActivity activity) {
        // The card's root view is cast to the list, so any other root view throws
        // ClassCastException.
        return (RecyclerView) card(activity).getView();
    }

    private static CoverViewModel coverModel(FragmentActivity activity) {
        // Scoped to the card fragment, so calls for the same activity get the same model.
        return ViewModelProviders.of(card(activity)).get(CoverViewModel.class);
    }

    private static View footer(FragmentActivity activity) {
        RecyclerView list = list(activity);
        // An exact 320x2000 measure and layout makes the list bind its rows outside a real window;
        // with only two rows there is no footer and null is returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.getChildCount() == 3 ? list.getChildAt(2) : null;
    }

    /** Reloads the cover and tells how it was revealed: [visibility, animated]. */
    private static List<Object> revealCover(FragmentActivity activity, ImageView cover) {
        List<Object> reveal = new ArrayList<>();
        // The listener samples the cover at the moment the load reports.
        coverModel(activity).getOnCoverLoaded().add((EventListener<CoverLoadResult>) result -> {
            reveal.add(cover.getVisibility());
            reveal.add(cover.getAnimation() != null);
        });
        ((CoverFragment) card(activity).getChildFragmentManager().findFragmentByTag("cover")).reload();
        // Done once the event has fired and the footer row is gone.
        idleUntil(() -> !reveal.isEmpty() && footer(activity) == null);
        return reveal;
    }

    /** The cover's bottom edge, in the view, and the visible height. */
    private static float[] coverBottomAndHeight(ImageView cover) {
        float[] values = new float[9];
        cover.getImageMatrix().getValues(values);
        // The drawn height is the intrinsic height times the y scale and the bottom adds the y
        // translation: intrinsic 400, scale 0.75, translation 0 gives 300, matching a 300 px view.
        float height = cover.getDrawable().getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        return new float[]{values[Matrix.MTRANS_Y] + height, cover.getLayoutParams().height};
    }

    @Test
    public void cardShowsHeaderAndPlaceholderThenFadesInFreshCoverAlignedToBottomForNative() {
        FragmentActivity activity = open(LandscapeCardActivity.class, "winter", true);
        assertEquals("winter", card(activity).getArguments().getString("landscapeId"));
        footer(activity);
        RecyclerView list = list(activity);
        ImageView cover = list.getChildAt(0).findViewById(R.id.card);
        // Before any load the cover is gone and row 1 holds the placeholder.
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(list.getChildViewHolder(list.getChildAt(1)) instanceof PlaceholderViewHolder);
        // A fresh cover is revealed from INVISIBLE with an animation set.
        assertEquals(List.of(View.INVISIBLE, true), revealCover(activity, cover));
        float[] bottom = coverBottomAndHeight(cover);
        // Bottom-aligned: the image ends within half a pixel of the view's height.
        assertEquals(bottom[1], bottom[0], 0.5f);
    }

    @Test
    public void cachedCoverShowsAtOnceCentredForPhotoLandscapeInDialogActivity() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscape/photo_lake");
        dir.mkdirs();
        // A cover file in the landscape's folder under the files dir lets the card find it cached.
        Files.copy(new File("stubs/data/card/landscape/photo_lake/cover.png").toPath(), new File(dir, "cover.png").toPath());
        FragmentActivity activity = open(LandscapeCardDialogActivity.class, "photo_lake", true);
        footer(activity);
        ImageView cover = list(activity).getChildAt(0).findViewById(R.id.card);
        // A cached cover is already visible with no animation.
        assertEquals(List.of(View.VISIBLE, false), revealCover(activity, cover));
        float[] bottom = coverBottomAndHeight(cover);
        // Here the image runs more than a pixel past the view's bottom.
        assertTrue(bottom[0] > bottom[1] + 1);
        ImageView thumbnail = list(activity).getChildAt(0).findViewById(R.id.blurred_card);
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void remotePhotoLandscapeCoverComesFromItsShortIdOnTheServer() {
        // From the URL only the last path segment, photo_lake, names the folder the cover is
        // stored in.
        FragmentActivity activity = open(LandscapeCardActivity.class, "http://landscapes.example/landscape/photo_lake", false);
        footer(activity);
        ImageView cover = list(activity).getChildAt(0).findViewById(R.id.card);
        idleUntil(() -> cover.getDrawable() != null);
        assertTrue(new File(RemoteLandscapeFiles.dir("photo_lake"), "cover.png").isFile());
    }

    @Test
    public void failedLoadShowsErrorRowWhoseRetryReloads() {
        // A missing path on the server makes the load fail.
        System.setProperty("yo.server.url", serverUrl + "/missing");
        FragmentActivity activity = open(LandscapeCardActivity.class, "winter", false);
        idleUntil(() -> footer(activity) != null && footer(activity).findViewById(R.id.button) != null);
        Button retry = footer(activity).findViewById(R.id.button);
        assertEquals("Retry", retry.getText().toString());
        assertEquals(View.GONE, footer(activity).findViewById(R.id.message).getVisibility());
        ImageView cover = list(activity).getChildAt(0).findViewById(R.id.card);
        idleUntil(() -> !coverModel(activity).getLoading().getValue());
        assertNull(cover.getDrawable());

        // The good URL is restored before the retry so the reload can succeed.
        System.setProperty("yo.server.url", serverUrl);
        retry.performClick();
        View footer = footer(activity);
        // Right after the click the footer's first child is a ProgressBar.
        assertTrue(((ViewGroup) footer).getChildAt(0) instanceof ProgressBar);
        idleUntil(() -> cover.getDrawable() != null && footer(activity) == null);
    }

    @Test
    public void reloadDuringLoadIsDeferredUntilTheLoadReports() {
        FragmentActivity activity = open(LandscapeCardActivity.class, "winter", true);
        CoverViewModel model = coverModel(activity);
        List<CoverLoadResult> results = new ArrayList<>();
        model.getOnCoverLoaded().add((EventListener<CoverLoadResult>) results::add);
        CoverFragment cover = (CoverFragment) card(activity).getChildFragmentManager().findFragmentByTag("cover");
        cover.reload();
        // The first reload marks the model loading at once; the second, made during it, runs only
        // after the first reports, so two results arrive.
        assertTrue(model.getLoading().getValue());
        cover.reload();
        idleUntil(() -> results.size() == 2 && footer(activity) == null);
        // The second load finds the cover the first one fetched already cached.
        assertEquals(false, results.get(0).isCached());
        assertEquals(true, results.get(1).isCached());
    }
}
