// Stand-in: shrunk name of kotlinx.serialization.json.JsonElementKt (element casts, primitive readers and
// factories); hands on to kotlinx-serialization-json.
package kotlinx.serialization.json;

public final class e_2 {
    private e_2() {
    }

    public static JsonPrimitive a(boolean value) {
        return JsonElementKt.JsonPrimitive(value);
    }

    public static JsonPrimitive b(Number value) {
        return JsonElementKt.JsonPrimitive(value);
    }

    public static JsonPrimitive c(String value) {
        return JsonElementKt.JsonPrimitive(value);
    }

    public static Boolean e(JsonPrimitive primitive) {
        return JsonElementKt.getBooleanOrNull(primitive);
    }

    public static String f(JsonPrimitive primitive) {
        return JsonElementKt.getContentOrNull(primitive);
    }

    public static Double h(JsonPrimitive primitive) {
        return JsonElementKt.getDoubleOrNull(primitive);
    }

    public static Float j(JsonPrimitive primitive) {
        return JsonElementKt.getFloatOrNull(primitive);
    }

    public static Integer l(JsonPrimitive primitive) {
        return JsonElementKt.getIntOrNull(primitive);
    }

    public static JsonArray m(JsonElement element) {
        return JsonElementKt.getJsonArray(element);
    }

    public static JsonObject n(JsonElement element) {
        return JsonElementKt.getJsonObject(element);
    }

    public static JsonPrimitive o(JsonElement element) {
        return JsonElementKt.getJsonPrimitive(element);
    }

    public static Long q(JsonPrimitive primitive) {
        return JsonElementKt.getLongOrNull(primitive);
    }
}
