package app.horses;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The single tree of the horse landscape, which puts on its snow when the ground is snowy.
 */
public class SingleTreePart extends StaticObjectPart {
    public SingleTreePart(String path) {
        super(path, GroundLevels.distance);
        snowInWinter = true;
    }
}
