// Stand-in: shrunk name of kotlin.text.StringsKt; P is indexOf with the default-arguments bridge's form.
package kotlin.i0;

import kotlin.text.StringsKt;

public final class n {
    private n() {
    }

    public static int P(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(text, other, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }
}
