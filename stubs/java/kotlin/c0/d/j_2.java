// Stand-in: shrunk name of kotlin.jvm.internal.DefaultConstructorMarker (a marker type, never instantiated).
package kotlin.c0.d;

public final class j_2 {
    private j_2() {
    }
}
