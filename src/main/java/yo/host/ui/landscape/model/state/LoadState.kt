package yo.host.ui.landscape.model.state

/**
 * What a list shows below its content: nothing, a progress row, or an error row.
 */
enum class LoadState {
    DEFAULT, PROGRESS, ERROR;

    companion object {
        fun fromOrdinal(ordinal: Int): LoadState = values()[ordinal]
    }
}
