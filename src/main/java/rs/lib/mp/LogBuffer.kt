package rs.lib.mp

/** The last lines of the log, attached to reports of faults. */
object LogBuffer {
    private const val MAX_LINES = 50
    private val lines = ArrayDeque<String>()

    @JvmStatic
    @Synchronized
    fun add(line: String) {
        lines.addLast(line)
        if (lines.size > MAX_LINES) lines.removeFirst()
    }

    val text: String
        @Synchronized get() = lines.joinToString("\n")
}
