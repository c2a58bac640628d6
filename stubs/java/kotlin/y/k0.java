// Stand-in: shrunk name of kotlin.collections.SetsKt as the first commit calls it; hands on to kotlin-stdlib.
package kotlin.y;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class k0 {
    private k0() {
    }

    public static <T> Set<T> a(T element) {
        return SetsKt.setOf(element);
    }
}
