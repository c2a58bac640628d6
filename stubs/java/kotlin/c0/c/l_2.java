// Stand-in: shrunk name of kotlin.jvm.functions.Function1.
package kotlin.c0.c;

public interface l_2<P1, R> extends kotlin.jvm.functions.Function1<P1, R> {
}
