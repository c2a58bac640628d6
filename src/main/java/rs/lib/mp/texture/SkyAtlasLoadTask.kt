package rs.lib.mp.texture

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TextureAtlasLoadTask

/** The sky atlas; a TextureAtlasLoadTask, so it can feed the sky. */
class SkyAtlasLoadTask(renderer: Renderer, path: String, filter: Int) : TextureAtlasLoadTask(renderer, path, filter)
