package rs.lib.mp.task

/**
 * A task that ends when its owner calls done().
 */
open class ManualTask : Task() {
    override fun doStart() {
    }
}
