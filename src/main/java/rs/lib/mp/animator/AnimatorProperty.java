package rs.lib.mp.animator;

/**
 * A property an animator drives: set(target, value) applies one frame's value to the target.
 */
public abstract class AnimatorProperty {
    public final String name;

    protected AnimatorProperty(String name) {
        this.name = name;
    }

    public abstract void set(Object target, Object value);
}
