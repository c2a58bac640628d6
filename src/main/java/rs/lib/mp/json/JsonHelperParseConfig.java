package rs.lib.mp.json;

import kotlin.c0.c.l_2;
import kotlin.c0.d.q;
import kotlin.c0.d.r;
import kotlin.w;

/**
 * Settings for parseElement and the parse helpers built on it. JsonDiskLoad parses with its own
 * configuration instead.
 */
final class JsonHelperParseConfig extends r implements l_2 {
    public static final JsonHelperParseConfig INSTANCE = new JsonHelperParseConfig();

    JsonHelperParseConfig() {
        super(1);
    }

    public final void invoke(kotlinx.serialization.json.c_2 $receiver) {
        q.f($receiver, "$receiver");
        $receiver.e(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((kotlinx.serialization.json.c_2) builder);
        return w.a;
    }
}
