package app.station

import yo.lib.gl.stage.landscape.parts.StaticObjectPart

/** The far backdrop of the station art above the horizon ("sky"). */
class StationSkyPart : StaticObjectPart("sky", 10000f)
