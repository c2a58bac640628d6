/*
 * Holds one node: a float position x with a value y of any type.
 */
package rs.lib.mp.interpolation;

public class InterpolatorNode {
    public float x;
    public Object y;

    public InterpolatorNode(float x, Object y) {
        this.x = x;
        this.y = y;
    }
}
