// Stand-in: shrunk name of kotlin.jvm.internal.Lambda; hands on to kotlin-stdlib.
package kotlin.c0.d;

public abstract class r extends kotlin.jvm.internal.Lambda {
    public r(int arity) {
        super(arity);
    }
}
