package yo.host.ui.landscape.common.model

/**
 * An error to show the user; critical errors stop what the user was doing.
 */
class ErrorMessage(val message: String, val isCritical: Boolean)
