package app.config

/**
 * App-wide switches. checkStorage: the landscape folder is checked before a landscape is saved.
 */
object AppConfig {
    @JvmField
    var checkStorage = true
}
