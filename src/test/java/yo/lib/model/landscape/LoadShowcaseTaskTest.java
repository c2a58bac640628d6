/*
 * Runs LoadShowcaseTask against a stub HTTP server under Robolectric and checks the shared
 * showcase repository afterwards. The cases are a first download written to the cache file, a
 * version check only when forced or timed out, a second concurrent task being refused, error ids
 * for an invalid answer, and a mock asset in debug builds. The run helper starts a task, drives
 * the main looper until the task and any cache write task finish, and returns the task so the test
 * can inspect the model and the cache file text. The server URL reaches the code through the
 * system property yo.server.url, which must be set before a task starts.
 */
package yo.lib.model.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.DebugSettings;
import rs.lib.mp.task.Task;
import stubs.server.StubServer;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;
import yo.lib.model.repository.YoRepository;

@RunWith(RobolectricTestRunner.class)
public class LoadShowcaseTaskTest {
    /**
     * The versionTimestamp of the stub server's showcase answer; after a download the model must
     * carry exactly this value.
     */
    static final String SERVER_VERSION = "2020-06-01T12:00:00Z";
    private LandscapeShowcaseRepository repository;

    /** Drives the main looper until the condition holds (work runs on worker threads meanwhile). */
    public static void idleUntil(BooleanSupplier condition) {
        // Polls at most 1000 times with a 5 ms sleep each, so it gives up after roughly five
        // seconds plus idling time and then fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void setUp() {
        System.setProperty("yo.server.url", StubServer.start().baseUrl() + "/card");
        // Every task in a test gets this same repository object, so consecutive runs share its
        // model, its write task and its cache file.
        repository = YoRepository.INSTANCE.getShowcaseRepository();
    }

    private LoadShowcaseTask run(boolean force) {
        LoadShowcaseTask task = new LoadShowcaseTask(repository);
        task.setForceVersionCheck(force);
        task.start();
        idleUntil(task::isFinished);
        // The load task can report finished before its cache write ends, so waiting on the write
        // task too keeps cacheText() from reading the file early; null means no write was
        // scheduled.
        Task write = repository.getWriteTask();
        if (write != null) {
            idleUntil(write::isFinished);
        }
        return task;
    }

    private String cacheText() throws Exception {
        return new String(Files.readAllBytes(repository.getFile().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsShowcaseWhenNoneIsCachedAndWritesIt() throws Exception {
        assertTrue(run(false).isSuccess());
        ShowcaseModel model = repository.getShowcaseModel();
        assertTrue(model.isLoaded());
        assertEquals(SERVER_VERSION, model.getServerModel().getVersionTimestamp());
        assertFalse(model.isVersionCheckTimedOut());
        assertTrue(cacheText().contains("photo_lake"));
    }

    @Test
    public void checksVersionOnlyWhenDueAndDownloadsAgainWhenItChanged() throws Exception {
        long now = System.currentTimeMillis();
        // Seeds the cache with a check time of now, so no check is due, and with a marker field
        // only this local copy has; its absence later proves a download replaced it.
        Files.write(repository.getFile().toPath(), ("{\"versionCheckTimestamp\":" + now
                + ",\"showcase\":{\"versionTimestamp\":\"old\",\"marker\":1}}").getBytes(StandardCharsets.UTF_8));
        ShowcaseModel model = repository.getShowcaseModel();

        // Fresh cache, no check due: read only, nothing written.
        assertTrue(run(false).isSuccess());
        assertEquals("old", model.getServerModel().getVersionTimestamp());
        assertNull(repository.getWriteTask());

        // A forced check finds another version and downloads the showcase again.
        assertTrue(run(true).isSuccess());
        assertEquals(SERVER_VERSION, model.getServerModel().getVersionTimestamp());
        assertFalse(model.getJson().contains("marker"));
        Task firstWrite = repository.getWriteTask();
        assertNotNull(firstWrite);
        assertTrue(cacheText().contains(SERVER_VERSION));

        // A timed-out check with the same version only renews the check time, and writes it.
        model.setVersionCheckTimestamp(0);
        String json = model.getJson();
        assertTrue(model.isVersionCheckTimedOut());
        assertTrue(run(false).isSuccess());
        assertFalse(model.isVersionCheckTimedOut());
        assertEquals(json, model.getJson());
        assertNotSame(firstWrite, repository.getWriteTask());
        assertFalse(cacheText().contains("\"versionCheckTimestamp\":0"));
    }

    @Test
    public void secondConcurrentLoadFailsFast() {
        // The first task is not awaited, so it is still running when the second task's start()
        // throws.
        LoadShowcaseTask first = new LoadShowcaseTask(repository);
        first.start();
        try {
            new LoadShowcaseTask(repository).start();
            fail("second load started");
        } catch (IllegalStateException e) {
            assertEquals("Already running", e.getMessage());
        }
        idleUntil(first::isFinished);
        assertTrue(first.isSuccess());
    }

    @Test
    public void invalidServerAnswerEndsInShowcaseOrVersionError() {
        System.setProperty("yo.server.url", StubServer.start().baseUrl() + "/card/invalid");
        // With nothing cached, a bad answer fails as a showcase download error and leaves the
        // model unloaded.
        assertEquals("showcaseDownloadError", run(false).getError().getId());
        assertFalse(repository.getShowcaseModel().isLoaded());

        System.setProperty("yo.server.url", StubServer.start().baseUrl() + "/card");
        // A good load fills the cache first, so the forced run against the invalid path fails in
        // the version check and reports versionUpdateError instead.
        run(false);
        System.setProperty("yo.server.url", StubServer.start().baseUrl() + "/card/invalid");
        assertEquals("versionUpdateError", run(true).getError().getId());
    }

    @Test
    public void debugBuildReadsMockShowcaseAssetWhenOn() {
        // These flags are static and global, hence the finally block that clears them for later
        // tests.
        DebugSettings.isDebug = true;
        DebugSettings.isUsingMockShowcase = true;
        try {
            LoadShowcaseTask task = new LoadShowcaseTask(repository);
            task.start();
            idleUntil(task::isFinished);
            // Waits for the loaded model as well as for the finished task before reading it.
            idleUntil(() -> repository.getShowcaseModel().isLoaded());
            // This timestamp differs from SERVER_VERSION, showing the showcase came from the mock
            // asset and not from the stub server.
            assertEquals("2020-01-01T00:00:00Z", repository.getShowcaseModel().getServerModel().getVersionTimestamp());
            assertTrue(task.isFinished());
        } finally {
            DebugSettings.isDebug = false;
            DebugSettings.isUsingMockShowcase = false;
        }
    }
}
