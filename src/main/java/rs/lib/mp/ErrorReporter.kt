/*
 * Keeps named parameters in one shared map, in the order keys were first set, and logs each
 * reported exception or message with all current parameters. Every setter stores its value as a
 * string under the key, replacing an earlier value; every report path ends in logException.
 */
package rs.lib.mp

/**
 * Collects error reports: parameters that describe the moment, and exceptions, which go to the log.
 */
class ErrorReporter {
    fun report(e: Throwable) {
        logException(e)
    }

    companion object {
        @JvmField
        val instance = ErrorReporter()

        private val params = LinkedHashMap<String, String?>()

        fun setParam(key: String, value: String?) {
            params[key] = value
        }

        fun setString(key: String, value: String?) = setParam(key, value)

        fun setBoolean(key: String, value: Boolean) = setParam(key, value.toString())

        fun setFloat(key: String, value: Float) = setParam(key, value.toString())

        fun setLong(key: String, value: Long) = setParam(key, value.toString())

        fun report(e: Throwable) = instance.report(e)

        /**
         * The message is wrapped in a RuntimeException so it logs like any other exception.
         */
        fun report(message: String) = instance.report(RuntimeException(message))

        fun putValue(key: String, value: String?) {
            setParam(key, value)
        }

        fun reportException(e: Throwable) {
            logException(e)
        }

        fun logException(e: Throwable) {
            Log.error("exception: $e, params=$params")
        }
    }
}
