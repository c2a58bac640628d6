/*
 * Holds the ocean life sprites. Once a loaded SpriteTree is set, populate adds its root as a child
 * of this container, and disposing the container disposes the tree.
 */
package app.ocean;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.SpriteTree;

import yo.lib.gl.stage.landscape.LandscapeView;

public final class OceanLifeLayer extends Container {
    public SpriteTree spriteTree;
    private final LandscapeView landscapeView;

    public OceanLifeLayer(LandscapeView landscapeView) {
        super();
        this.landscapeView = landscapeView;
    }

    /**
     * Setting the tree populates at once. Setting the same tree again adds nothing, because its
     * root is already a child here.
     */
    public final void setSpriteTree(SpriteTree spriteTree) {
        this.spriteTree = spriteTree;
        this.populate();
    }

    @Override
    protected void doDispose() {
        SpriteTree tree = this.spriteTree;
        if (tree != null) {
            tree.dispose();
        }

    }

    public final void populate() {
        // The tree's root holds its content; it is added once.
        if (this.spriteTree != null && this.spriteTree.getRoot().getParent() != this) {
            this.addChild(this.spriteTree.getRoot());
        }
    }
}
