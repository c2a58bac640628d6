/*
 * Supplies the builder block for the Json instance built in JsonDiskLoad.parse. It only checks
 * that the receiver is non-null, so parsing keeps the library defaults. The Object overload casts
 * its argument and returns Unit.
 */
package rs.lib.mp.json;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlinx.serialization.json.JsonBuilder;

final class JsonDiskLoadParseConfig extends Lambda implements Function1 {
    public static final JsonDiskLoadParseConfig INSTANCE = new JsonDiskLoadParseConfig();

    JsonDiskLoadParseConfig() {
        super(1);
    }

    public final void invoke(JsonBuilder $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
    }

    @Override
    public Object invoke(Object builder) {
        invoke((JsonBuilder) builder);
        return Unit.INSTANCE;
    }
}
