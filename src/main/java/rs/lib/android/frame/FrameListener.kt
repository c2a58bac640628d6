package rs.lib.android.frame

/** Told about the frames a renderer draws. */
interface FrameListener
