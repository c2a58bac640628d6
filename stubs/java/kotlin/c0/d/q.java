// Stand-in: shrunk name of kotlin.jvm.internal.Intrinsics as the first commit calls it; hands on to kotlin-stdlib.
package kotlin.c0.d;

import kotlin.jvm.internal.Intrinsics;

public final class q {
    private q() {
    }

    public static void f(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void e(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void r(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static boolean b(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
