package rs.lib.mp.event

/**
 * A value whose changes are dispatched on onChange; after dispose() changes are kept but not dispatched.
 */
class ObservableValue<T>(value: T) {
    var value: T = value
        private set

    @JvmField
    val onChange = Signal<T>()
    private var disposed = false

    fun set(value: T) {
        if (this.value == value) return
        this.value = value
        if (!disposed) {
            onChange.dispatch(value)
        }
    }

    fun dispose() {
        disposed = true
    }
}
