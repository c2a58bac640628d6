/*
 * A TextureAtlasLoadTask under another name, with no behaviour of its own.
 */
package rs.lib.mp.texture

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TextureAtlasLoadTask

class AtlasLoadTask(renderer: Renderer, path: String, filter: Int) : TextureAtlasLoadTask(renderer, path, filter)
