// Stand-in: shrunk name of kotlinx.serialization.json.JsonBuilder; each letter sets one flag of the real builder.
package kotlinx.serialization.json;

public final class c_2 {
    final JsonBuilder builder;

    c_2(JsonBuilder builder) {
        this.builder = builder;
    }

    /** allowSpecialFloatingPointValues */
    public void b(boolean value) {
        builder.setAllowSpecialFloatingPointValues(value);
    }

    /** prettyPrint */
    public void c(boolean value) {
        builder.setPrettyPrint(value);
    }

    /** isLenient */
    public void e(boolean value) {
        builder.setLenient(value);
    }

    /** encodeDefaults */
    public void f(boolean value) {
        builder.setEncodeDefaults(value);
    }
}
