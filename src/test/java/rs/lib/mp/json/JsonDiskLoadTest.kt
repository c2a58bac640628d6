/*
 * Runs JsonDiskLoad on a file in a temporary folder and checks each outcome: valid JSON gives the
 * parsed object, empty or broken text ends with an error and no json, and a missing file with
 * setAutoLoad(true) succeeds with neither json nor error.
 */
package rs.lib.mp.json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JsonDiskLoadTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun load(text: String?, optional: Boolean = false): JsonDiskLoad {
        val file = File(folder.root, "data.json")
        // A null text leaves the file absent.
        if (text != null) file.writeText(text)
        val task = JsonDiskLoad(file.path)
        task.setAutoLoad(optional)
        task.start()
        // start has finished the task by the time it returns, so the outcome can be read at once.
        assertTrue(task.isFinished)
        return task
    }

    @Test
    fun goodJsonGivesTheObject() {
        val task = load("""{"name":"winter","n":3}""")
        assertTrue(task.isSuccess)
        assertEquals("winter", JsonHelper.getString(task.json, "name"))
    }

    @Test
    fun emptyOrBadTextEndsWithAnError() {
        val empty = load("")
        // Empty text fails with error id "error"; broken text fails with details.
        assertEquals("error", empty.error!!.id)
        assertNull(empty.json)
        val bad = load("{\"a\": ")
        assertNotNull(bad.error!!.details)
        assertNull(bad.json)
    }

    @Test
    fun missingOptionalFileGivesNoJsonAndNoError() {
        val task = load(null, optional = true)
        assertTrue(task.isSuccess)
        assertNull(task.json)
        assertFalse(task.isCancelled)
    }
}
