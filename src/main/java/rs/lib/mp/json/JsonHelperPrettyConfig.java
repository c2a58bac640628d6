package rs.lib.mp.json;

import kotlin.c0.c.l_2;
import kotlin.c0.d.q;
import kotlin.c0.d.r;
import kotlin.w;

/**
 * Settings for toPrettyString. It sets a single builder flag and nothing else.
 */
final class JsonHelperPrettyConfig extends r implements l_2 {
    public static final JsonHelperPrettyConfig INSTANCE = new JsonHelperPrettyConfig();

    JsonHelperPrettyConfig() {
        super(1);
    }

    public final void invoke(kotlinx.serialization.json.c_2 $receiver) {
        q.f($receiver, "$receiver");
        $receiver.c(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((kotlinx.serialization.json.c_2) builder);
        return w.a;
    }
}
