/*
 * Tracks whether a container's content can be seen and hands a play flag down the tree. Content
 * visibility is recomputed for the part and its descendants when its own visibility changes or it
 * joins a stage, and cleared when it leaves one. Play is pushed from a part to each StagePart
 * child, recursively. Subclasses react through the two do-hooks, which run only on a real change.
 */
package rs.lib.mp.ui.stage;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A container whose content is "visible" while it is on a stage and visible through all its
 * parents; doContentVisible tells the changes, doContentPlay the play state handed down by setPlay.
 */
public class StagePart extends Container {
    private boolean contentVisible;
    private boolean play;

    public boolean isContentVisible() {
        return contentVisible;
    }

    public void setContentVisible(boolean value) {
        // The early return means doContentVisible never fires for a repeated equal value.
        if (contentVisible == value) {
            return;
        }
        contentVisible = value;
        doContentVisible(value);
    }

    protected void doContentVisible(boolean value) {
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean value) {
        if (play == value) {
            return;
        }
        play = value;
        doContentPlay(value);
        for (DisplayObject child : getChildren()) {
            // Only direct children are checked, so a StagePart under a plain container child does
            // not get the play flag.
            if (child instanceof StagePart) {
                ((StagePart) child).setPlay(value);
            }
        }
    }

    protected void doContentPlay(boolean value) {
    }

    @Override
    protected void doVisibleChange() {
        updateContentVisible(this);
    }

    @Override
    protected void doStageAdded() {
        updateContentVisible(this);
    }

    @Override
    protected void doStageRemoved() {
        setContentVisible(false);
    }

    private static void updateContentVisible(DisplayObject dob) {
        if (dob instanceof StagePart) {
            StagePart part = (StagePart) dob;
            // A part that is not on a stage gets false, whatever its own visible flag says.
            part.setContentVisible(part.getStage() != null && part.isWorldVisible());
        }
        if (dob instanceof DisplayObjectContainer) {
            // This recursion passes through plain containers, so StagePart descendants at any
            // depth are updated, unlike in setPlay.
            for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
                updateContentVisible(child);
            }
        }
    }
}
