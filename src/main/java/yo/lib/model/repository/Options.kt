package yo.lib.model.repository

import java.io.File
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.AppContext
import rs.lib.mp.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The app's options: one org.json tree kept in the app's files (options.json). The write instance is
 * the tree to change; invalidate() saves it and publishes a copy as the read instance.
 */
class Options private constructor(json: JSONObject) {
    var json: JSONObject = json
        private set

    /** Dispatched on the read instance each time a change is published. */
    val onChange = Signal<Event>()

    fun invalidate() {
        val text = writeOptions.json.toString()
        file().writeText(text)
        readOptions.json = JSONObject(text)
        readOptions.onChange.dispatch(Event("change"))
    }

    companion object {
        private var writeOptions = Options(JSONObject())
        private var readOptions = Options(JSONObject())

        @JvmStatic
        val read: Options
            get() = readOptions

        @JvmStatic
        fun getWrite(): Options = writeOptions

        @JvmStatic
        fun geti(write: Boolean): Options = if (write) writeOptions else readOptions

        /** Reads the saved tree; called at app start. */
        @JvmStatic
        fun load() {
            val file = file()
            var json = JSONObject()
            if (file.isFile) {
                try {
                    json = JSONObject(file.readText())
                } catch (e: JSONException) {
                    Log.error(e)
                }
            }
            // The instances stay, so listeners added before a load keep listening.
            writeOptions.json = json
            readOptions.json = JSONObject(json.toString())
        }

        private fun file() = File(AppContext.getContext().filesDir, "options.json")
    }
}
