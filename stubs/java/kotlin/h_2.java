// Stand-in: shrunk name of kotlin.LazyKt; a(initializer) hands on to LazyKt.lazy.
package kotlin;

import kotlin.jvm.functions.Function0;

public final class h_2 {
    private h_2() {
    }

    public static <T> g_2<T> a(Function0<? extends T> initializer) {
        Lazy<T> lazy = LazyKt.lazy(initializer);
        return new g_2<T>() {
            @Override
            public T getValue() {
                return lazy.getValue();
            }

            @Override
            public boolean isInitialized() {
                return lazy.isInitialized();
            }
        };
    }
}
