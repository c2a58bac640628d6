/*
 * Builder block for toPrettyString: it turns on pretty printing, so encoded JSON comes out
 * indented over several lines. The Object overload casts its argument and returns Unit.
 */
package rs.lib.mp.json;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlinx.serialization.json.JsonBuilder;

final class JsonHelperPrettyConfig extends Lambda implements Function1 {
    public static final JsonHelperPrettyConfig INSTANCE = new JsonHelperPrettyConfig();

    JsonHelperPrettyConfig() {
        super(1);
    }

    public final void invoke(JsonBuilder $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        $receiver.setPrettyPrint(true);
    }

    @Override
    public Object invoke(Object builder) {
        invoke((JsonBuilder) builder);
        return Unit.INSTANCE;
    }
}
