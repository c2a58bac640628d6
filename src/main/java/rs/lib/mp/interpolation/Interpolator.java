/*
 * Maps a float x to a value by finding the two stored nodes that bracket x and letting a subclass
 * blend their y values. setInput splits the nodes into parallel x and y lists and starts the
 * cached index in the middle. get walks that index left or right from where the last call left it,
 * so successive calls with nearby x take few steps. Values below the first node, or at or beyond
 * the last, return the edge y unchanged. The walk assumes the x values ascend, and setInput does
 * not sort them.
 */
package rs.lib.mp.interpolation;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public class Interpolator {
    /**
     * Position cached between get calls; after a lookup that brackets x it holds the left node of
     * the pair, so the next search starts there.
     */
    private int index;
    /**
     * Kept in parallel with yVector: entry i of each list comes from the same node.
     */
    protected ArrayList<Float> xVector;
    protected ArrayList<Object> yVector;

    public Interpolator(InterpolatorNode[] input) {
        Intrinsics.checkNotNullParameter(input, "input");
        setInput(input);
    }

    // Moves from the cached index to the pair of nodes around x; outside the range the edge value is returned.
    public final Object get(float x) {
        // Example with x nodes 0, 10, 20: setInput sets index 1. For x 15 the left walk stops at
        // once because 15 is not below 10. The right walk steps to node 2 (20) and stores index 1.
        // The result blends y[1] and y[2] at fraction (15 - 10) / (20 - 10) = 0.5. An empty node
        // list makes this first read throw IndexOutOfBoundsException on index 0.
        int i = this.index;
        ArrayList<Float> startXVector = this.xVector;
        if (startXVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("xVector");
        }
        Object startX = startXVector.get(i);
        Intrinsics.checkNotNullExpressionValue(startX, "xVector[index]");
        float leftNode = ((Number) startX).floatValue();
        // Walks left while x lies below the current node, storing each new index; for x -5 with
        // the nodes above it reaches node 0, still finds x below it, and returns y[0].
        while (x < leftNode) {
            if (i != 0) {
                i--;
                this.index = i;
                ArrayList<Float> prevXVector = this.xVector;
                if (prevXVector == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("xVector");
                }
                Object prevX = prevXVector.get(i);
                Intrinsics.checkNotNullExpressionValue(prevX, "xVector[index]");
                leftNode = ((Number) prevX).floatValue();
            } else {
                ArrayList<Object> firstYVector = this.yVector;
                if (firstYVector == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("yVector");
                }
                Object firstValue = firstYVector.get(i);
                Intrinsics.checkNotNullExpressionValue(firstValue, "yVector[index]");
                return firstValue;
            }
        }
        ArrayList<Float> sizeXVector = this.xVector;
        if (sizeXVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("xVector");
        }
        int n = sizeXVector.size();
        // Starting rightNode at the left node makes the loop below run at least once, since x is
        // now at or above it, so i ends at 1 or more and i - 1 is a valid index.
        float rightNode = leftNode;
        // Walks right until a node lies strictly above x. A node equal to x is passed over, so x
        // 10 blends y[1] and y[2] at fraction 0. Running past the last node, as x 20 or 25 does,
        // returns y[n - 1].
        while (x >= rightNode) {
            i++;
            if (i == n) {
                ArrayList<Object> lastYVector = this.yVector;
                if (lastYVector == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("yVector");
                }
                Object lastValue = lastYVector.get(n - 1);
                Intrinsics.checkNotNullExpressionValue(lastValue, "yVector[n - 1]");
                return lastValue;
            }
            ArrayList<Float> nextXVector = this.xVector;
            if (nextXVector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("xVector");
            }
            Object nextX = nextXVector.get(i);
            Intrinsics.checkNotNullExpressionValue(nextX, "xVector[index]");
            rightNode = ((Number) nextX).floatValue();
            this.index = i - 1;
        }
        ArrayList<Float> leftXVector = this.xVector;
        if (leftXVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("xVector");
        }
        Object leftX = leftXVector.get(i - 1);
        Intrinsics.checkNotNullExpressionValue(leftX, "xVector[index - 1]");
        float leftNode2 = ((Number) leftX).floatValue();
        ArrayList<Object> leftYVector = this.yVector;
        if (leftYVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yVector");
        }
        Object leftItem = leftYVector.get(i - 1);
        Intrinsics.checkNotNullExpressionValue(leftItem, "yVector[index - 1]");
        ArrayList<Object> rightYVector = this.yVector;
        if (rightYVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yVector");
        }
        Object rightItem = rightYVector.get(i);
        Intrinsics.checkNotNullExpressionValue(rightItem, "yVector[index]");
        // With ascending x values the exit condition gives xVector[i - 1] <= x < rightNode, so the
        // fraction lies in [0, 1) and the divisor is positive even when several nodes repeat one
        // x.
        return doInterpolate((x - leftNode2) / (rightNode - leftNode2), leftItem, rightItem);
    }

    /**
     * Blends start toward end by fraction; subclasses override it, as this base version throws
     * instead of returning a value.
     */
    protected Object doInterpolate(float fraction, Object start, Object end) {
        throw null;
    }

    protected final int getIndex() {
        return this.index;
    }

    /**
     * Returns the stored list itself, so edits to it change what later get calls see.
     */
    public final ArrayList<Float> getXVector() {
        ArrayList<Float> xVector = this.xVector;
        if (xVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("xVector");
        }
        return xVector;
    }

    public final ArrayList<Object> getYVector() {
        ArrayList<Object> yVector = this.yVector;
        if (yVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yVector");
        }
        return yVector;
    }

    protected final void setIndex(int i) {
        this.index = i;
    }

    /**
     * Rebuilds both lists from the nodes in array order, replacing any earlier input. The cached
     * index restarts at size / 2, for example 1 for three nodes or 2 for four.
     */
    public final void setInput(InterpolatorNode[] input) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.xVector = new ArrayList<>();
        this.yVector = new ArrayList<>();
        for (InterpolatorNode item : input) {
            ArrayList<Float> nodeXVector = this.xVector;
            if (nodeXVector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("xVector");
            }
            nodeXVector.add(item.x);
            ArrayList<Object> nodeYVector = this.yVector;
            if (nodeYVector == null) {
                Intrinsics.throwUninitializedPropertyAccessException("yVector");
            }
            nodeYVector.add(item.y);
        }
        ArrayList<Float> resultXVector = this.xVector;
        if (resultXVector == null) {
            Intrinsics.throwUninitializedPropertyAccessException("xVector");
        }
        this.index = resultXVector.size() / 2;
    }

    protected final void setXVector(ArrayList<Float> xVector) {
        Intrinsics.checkNotNullParameter(xVector, "<set-?>");
        this.xVector = xVector;
    }

    protected final void setYVector(ArrayList<Object> yVector) {
        Intrinsics.checkNotNullParameter(yVector, "<set-?>");
        this.yVector = yVector;
    }
}
