// Stand-in: shrunk name of kotlinx.serialization.json.Json; hands on to kotlinx-serialization-json.
package kotlinx.serialization.json;

import kotlinx.serialization.SerializationStrategy;

public final class a {
    final Json json;

    a(Json json) {
        this.json = json;
    }

    /** parseToJsonElement */
    public JsonElement e(String text) {
        return json.parseToJsonElement(text);
    }

    /** encodeToString */
    public <T> String c(SerializationStrategy<? super T> serializer, T value) {
        return json.encodeToString(serializer, value);
    }
}
