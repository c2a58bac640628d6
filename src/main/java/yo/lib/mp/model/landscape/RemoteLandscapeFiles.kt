package yo.lib.mp.model.landscape

import java.io.File
import rs.lib.mp.AppContext
import yo.lib.model.repository.YoRepository

/**
 * Where the files of a remote landscape come from (`<server>/landscape/<id>/<file>`, the server being
 * [YoRepository.serverUrl]) and the local folder they are kept in.
 */
object RemoteLandscapeFiles {
    @JvmStatic
    fun fileUri(id: String, fileName: String): String = YoRepository.serverUrl + "/landscape/" + id + "/" + fileName

    @JvmStatic
    fun dir(id: String): String = File(AppContext.getContext().filesDir, "landscape/remote/$id").path
}
