package rs.lib.mp.json;

import kotlin.c0.c.l_2;
import kotlin.c0.d.q;
import kotlin.c0.d.r;
import kotlin.w;

/**
 * Settings for toJsonString. Both flags set here shape every string that method returns, so
 * changing them changes all stored output.
 */
final class JsonHelperStringConfig extends r implements l_2 {
    public static final JsonHelperStringConfig INSTANCE = new JsonHelperStringConfig();

    JsonHelperStringConfig() {
        super(1);
    }

    public final void invoke(kotlinx.serialization.json.c_2 $receiver) {
        q.f($receiver, "$receiver");
        $receiver.f(true);
        $receiver.b(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((kotlinx.serialization.json.c_2) builder);
        return w.a;
    }
}
