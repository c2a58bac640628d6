package yo.app.run

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.json.JsonDiskLoad
import rs.lib.mp.json.JsonHelper

/**
 * The README's example of the library parts: loads the JSON file given as -Djson.file=PATH through
 * JsonDiskLoad and prints it with JsonHelper, or the error the load ended with.
 */
@RunWith(RobolectricTestRunner::class)
class JsonRun {
    @Test
    fun run() {
        val path = System.getProperty("json.file") ?: error("give -Djson.file=PATH")
        val task = JsonDiskLoad(java.io.File(path).absolutePath)
        task.start()
        val json = task.json
        if (json == null) {
            println("error: ${task.error}")
            return
        }
        println(JsonHelper.toPrettyString(json))
        for (key in json.keys) println("$key -> ${JsonHelper.toJsonString(json[key])}")
    }
}
