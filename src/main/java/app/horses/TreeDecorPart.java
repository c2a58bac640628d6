package app.horses;

import core.base.SeasonFlags;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.parts.ShapePart;

/**
 * New year decorations hung on the trees, shown in the new year season.
 */
public class TreeDecorPart extends ShapePart {
    public TreeDecorPart() {
        super(null, null, "tree_decor");
        vectorX = 240.0F;
        vectorY = 700.0F;
    }

    @Override
    protected void doAddContent() {
        if (!SeasonFlags.newYear) {
            return;
        }
        DisplayObject decor = createShape();
        decor.setScale(getVectorScale());
        getContainer().addChild(decor);
    }
}
