/*
 * Builder block for toJsonString: it turns on encoding of default values and allows special
 * floating-point values, so NaN and infinities are written rather than rejected. The Object
 * overload casts its argument and returns Unit.
 */
package rs.lib.mp.json;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlinx.serialization.json.JsonBuilder;

final class JsonHelperStringConfig extends Lambda implements Function1 {
    public static final JsonHelperStringConfig INSTANCE = new JsonHelperStringConfig();

    JsonHelperStringConfig() {
        super(1);
    }

    public final void invoke(JsonBuilder $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        $receiver.setEncodeDefaults(true);
        $receiver.setAllowSpecialFloatingPointValues(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((JsonBuilder) builder);
        return Unit.INSTANCE;
    }
}
