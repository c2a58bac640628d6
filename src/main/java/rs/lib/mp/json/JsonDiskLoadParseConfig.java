package rs.lib.mp.json;

import kotlin.c0.c.l_2;
import kotlin.c0.d.q;
import kotlin.c0.d.r;
import kotlin.w;

/**
 * Parser settings for JsonDiskLoad.parse. It sets nothing, so the builder defaults apply.
 */
final class JsonDiskLoadParseConfig extends r implements l_2 {
    public static final JsonDiskLoadParseConfig INSTANCE = new JsonDiskLoadParseConfig();

    JsonDiskLoadParseConfig() {
        super(1);
    }

    public final void invoke(kotlinx.serialization.json.c_2 $receiver) {
        q.f($receiver, "$receiver");
    }

    @Override
    public Object invoke(Object builder) {
        invoke((kotlinx.serialization.json.c_2) builder);
        return w.a;
    }
}
