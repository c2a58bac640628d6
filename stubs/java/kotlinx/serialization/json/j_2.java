// Stand-in: shrunk name of kotlinx.serialization.json.JsonKt; b is Json(from, builderAction) with the
// default-arguments bridge's form (mask bit 1: from = Json.Default).
package kotlinx.serialization.json;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class j_2 {
    private j_2() {
    }

    public static a b(Json from, Function1<Object, ?> builderAction, int mask, Object marker) {
        Json base = (mask & 1) != 0 ? Json.Default : from;
        return new a(JsonKt.Json(base, builder -> {
            builderAction.invoke(new c_2(builder));
            return Unit.INSTANCE;
        }));
    }
}
