package rs.lib.mp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Seeded index order: next() gives the indexes 0..count-1 shuffled by the seed, in turn, and starts
 * over with a new shuffle after the last.
 */
public final class SeededIndexOrder {
    private final int count;
    private final Random random;
    private final ArrayList<Integer> order = new ArrayList<>();

    /** count indexes; the two limits after it keep the order within the first limit of them. */
    public SeededIndexOrder(int count, int first, int last, float seed) {
        this.count = Math.min(count, Math.min(first, last));
        random = new Random(Float.floatToIntBits(seed));
    }

    public int next() {
        if (order.isEmpty()) {
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
            Collections.shuffle(order, random);
        }
        return order.remove(0);
    }
}
