package rs.lib.mp.ui.layout;

import rs.lib.mp.ValidateAction;
import rs.lib.mp.ui.stage.StagePart;

/**
 * A stage part with a size: a size change lays it out (doLayout) and invalidates it; doValidate runs
 * once on the main thread after invalidate, while the content is visible.
 */
public class Box extends StagePart {
    private float width;
    private float height;
    private boolean invalid;
    private final ValidateAction validateAction = new ValidateAction(this::validate, "Box");

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        doLayout();
        invalidate();
    }

    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setSize(width, height);
    }

    public void invalidate() {
        invalid = true;
        validateAction.invalidate();
    }

    /** Runs doValidate now if the box is invalid and its content visible. */
    public void validate() {
        if (!invalid || !isContentVisible()) {
            return;
        }
        invalid = false;
        doValidate();
    }

    protected void doLayout() {
    }

    protected void doValidate() {
    }

    @Override
    public void setContentVisible(boolean value) {
        super.setContentVisible(value);
        if (value && invalid) {
            validateAction.invalidate();
        }
    }

    @Override
    protected void doDispose() {
        validateAction.dispose();
        super.doDispose();
    }
}
