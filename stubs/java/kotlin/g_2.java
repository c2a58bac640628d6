// Stand-in: shrunk name of kotlin.Lazy.
package kotlin;

public interface g_2<T> extends Lazy<T> {
}
