package rs.lib.mp.task

/** The composite that loads the textures again after a GL context loss. */
class ReloadTask : CompositeTask()
