/*
 * Routes generic set calls to a typed hook: set casts the target to T, narrows the value to a
 * long, and applyFrame receives both.
 */
package rs.lib.mp.animator;

public abstract class AbstractAnimator<T> extends AnimatorProperty {
    protected AbstractAnimator() {
        super(null);
    }

    @Override
    public void set(Object target, Object value) {
        animateFrame((T) target, ((Number) value).longValue());
    }

    public void animateFrame(T target, long value) {
        applyFrame(target, value);
    }

    public abstract void applyFrame(T target, long value);
}
