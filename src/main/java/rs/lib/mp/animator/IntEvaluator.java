/*
 * Evaluates integer frames: evaluate narrows both boxed endpoints to int, and interpolate passes
 * them with the fraction to MathUtil.interpolate, boxing the result.
 */
package rs.lib.mp.animator;

import rs.lib.mp.math.MathUtil;

public final class IntEvaluator implements ValueEvaluator {

    public Integer interpolate(float fraction, int start, int end) {
        return MathUtil.interpolate(start, end, fraction);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, ((Number) startValue).intValue(), ((Number) endValue).intValue());
    }
}
