package valdero.viewmodel

import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.host.Host
import yo.host.prefs.store.PreferenceStore
import yo.host.ui.landscape.LandscapeStorage
import java.io.File

/**
 * Finds the first landscape name "Landscape N" with no folder in the user's landscape folder, N counting
 * on from the saved author counter. `name` is the found name (null when none was found) and `counter`
 * its N.
 */
class FindAvailableLandscapeName : Task() {
    private var foundName: String? = null
    var counter = 0L
        private set

    override fun getName(): String? = foundName

    override fun doStart() {
        val folder = Host.geti().landscapeManager.storage.getFolder(LandscapeStorage.FolderType.MY)
        if (folder == null) {
            errorFinish(RsError("storage", "No landscape folder"))
            return
        }
        var n = PreferenceStore.getLong("savedAuthorLandscapeCounter", 0L)
        do {
            n++
        } while (File(folder, "Landscape $n").exists())
        counter = n
        foundName = "Landscape $n"
        done()
    }
}
