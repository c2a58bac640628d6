/*
 * Checks that egg-hunt state set on EggHunt.model is read back after restart(), which reloads
 * Options and starts EggHunt again. It also checks that stored egg entries with no id or an
 * unknown id are ignored.
 */
package yo.host

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.host.feature.egghunt.EggHunt
import yo.lib.model.repository.Options

@RunWith(RobolectricTestRunner::class)
class EggHuntStorageTest {
    private fun restart() {
        Options.load()
        EggHunt.start()
    }

    private fun found() = EggHunt.model!!.eggs.map { it.isFound() }

    @Test
    fun stateChangedAfterStartSurvivesARestart() {
        EggHunt.model!!.eggs[3].setFound(true)
        EggHunt.model!!.welcomeSeen = true
        restart()
        assertEquals(listOf(false, false, false, true, false), found())
        assertTrue(EggHunt.model!!.welcomeSeen)
    }

    @Test
    fun eggsWithAMissingOrUnknownIdAreSkipped() {
        // Only id 2 matches one of the five eggs, so only position 2 is found: the first entry has
        // no id, 6 is unknown and the empty objects have none.
        val node = JSONObject("""{"egg":[{"found":true},{"id":6,"found":true},{"id":2,"found":true},{},{},{},{}]}""")
        Options.getWrite().json.put("eggHunt", node)
        Options.getWrite().invalidate()
        restart()
        assertEquals(listOf(false, false, true, false, false), found())
    }
}
