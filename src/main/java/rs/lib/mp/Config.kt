package rs.lib.mp

/** Switch for profiling marks and stats in the log. */
object Config {
    @JvmStatic
    var enabled = false
}
