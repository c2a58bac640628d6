package rs.lib.mp.animation

/** The tracks of one animated object; one of them is selected and shown. */
class TrackStack {
    private val tracks = LinkedHashMap<String, Track>()
    var selectedTrack: Track? = null
        private set

    fun add(track: Track) {
        tracks[track.name] = track
    }

    fun getTrackByName(name: String): Track? = tracks[name]

    /** Selects the named track (the former one stops) and returns it; it is not started. */
    fun selectTrackByName(name: String): Track {
        val track = tracks[name] ?: throw IllegalArgumentException("track not found, name=$name")
        if (selectedTrack !== track) selectedTrack?.stop()
        selectedTrack = track
        return track
    }

    fun tick() {
        selectedTrack?.tick()
    }
}
