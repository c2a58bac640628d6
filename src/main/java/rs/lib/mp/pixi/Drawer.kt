package rs.lib.mp.pixi

/** Something that draws into the renderer's frame. */
interface Drawer
