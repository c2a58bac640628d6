/*
 * Builder block for parseElement: it turns on lenient mode, so the parser also accepts relaxed
 * input such as unquoted keys and strings. The Object overload casts its argument and returns
 * Unit.
 */
package rs.lib.mp.json;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlinx.serialization.json.JsonBuilder;

final class JsonHelperParseConfig extends Lambda implements Function1 {
    public static final JsonHelperParseConfig INSTANCE = new JsonHelperParseConfig();

    JsonHelperParseConfig() {
        super(1);
    }

    public final void invoke(JsonBuilder $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        $receiver.setLenient(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((JsonBuilder) builder);
        return Unit.INSTANCE;
    }
}
