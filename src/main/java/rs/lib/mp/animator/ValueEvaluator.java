/*
 * Gives the value at a fraction of the way between two values.
 */
package rs.lib.mp.animator;

public interface ValueEvaluator {
    Object evaluate(float fraction, Object startValue, Object endValue);
}
