package yo.app.landscape.game

import rs.lib.mp.pixi.Container

/** A game played over the landscape screen. */
open class Game : Container()
