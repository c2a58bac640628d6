package yo.host.ui.landscape

import rs.lib.mp.AppContext
import java.io.File

/**
 * Where landscapes are kept on the device: one folder per kind under the app's files. A folder that
 * cannot be made, or a storage with less than MIN_FREE_BYTES free, gives no folder.
 */
class LandscapeStorage {
    enum class FolderType {
        MY,
    }

    private val root: File
        get() = File(AppContext.getContext().filesDir, "landscapes")

    fun isStorageAvailable(): Boolean = root.isDirectory || root.mkdirs()

    fun getFolder(type: FolderType): File? {
        val folder = File(root, type.name.lowercase())
        if (!folder.isDirectory && !folder.mkdirs()) return null
        return if (folder.usableSpace < MIN_FREE_BYTES) null else folder
    }

    companion object {
        const val MIN_FREE_BYTES = 1024 * 1024L
    }
}
