/*
 * Static helpers for reading and writing kotlinx JSON trees. Readers take a possibly null element,
 * look up one key and fall back to a default, null or NaN when the value is missing or does not
 * convert. Writers edit a mutable map and remove the key instead of storing null, NaN or a
 * matching default, so an absent key and a default read back the same. Parsing goes through a
 * lenient Json. Encoding builds a fresh Json per call with options from the config classes.
 */
package rs.lib.mp.json;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonNull;

public final class JsonHelper {
    /**
     * Singleton through which the instance methods getByPath, hasProperties and putNewObject are
     * reached; getObject calls getByPath on it.
     */
    public static final JsonHelper INSTANCE = new JsonHelper();

    private JsonHelper() {
    }

    /**
     * A null value deletes the key, so callers can pass an optional array without checking it;
     * putObject follows the same rule for objects.
     */
    public static final void putArray(Map<String, JsonElement> map, String key, JsonArray value) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
    }

    public static final void putObject(Map<String, JsonElement> map, String key, JsonObject objectMap) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        if (objectMap != null) {
            map.put(key, objectMap);
        } else {
            map.remove(key);
        }
    }

    /**
     * Writes only values that differ from defaultValue. With default false, true is stored and
     * false removes the key, so getBooleanOr with the same default reads either case back.
     */
    public static final void putBoolean(Map<String, JsonElement> map, String key, boolean value, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        if (value == defaultValue) {
            map.remove(key);
        } else {
            map.put(key, JsonElementKt.JsonPrimitive(value));
        }
    }

    /**
     * A null element gives the text null; otherwise encoding uses the options from
     * JsonHelperStringConfig.
     */
    public static final String toJsonString(JsonElement element) {
        if (element != null) {
            return JsonKt.Json(Json.Default, JsonHelperStringConfig.INSTANCE).encodeToString(JsonElement.Companion.serializer(), element);
        }
        return "null";
    }

    /**
     * The element is converted with getJsonObject before encoding, so it must be a JsonObject;
     * JsonHelperPrettyConfig makes the output indented.
     */
    public static final String toPrettyString(JsonElement element) {
        Intrinsics.checkNotNullParameter(element, "e");
        return JsonKt.Json(Json.Default, JsonHelperPrettyConfig.INSTANCE).encodeToString(JsonElement.Companion.serializer(), JsonElementKt.getJsonObject(element));
    }

    /**
     * Returns null for a null element or a missing key; a value under name that is not an array
     * makes getJsonArray throw instead of giving null.
     */
    public static final JsonArray getArray(JsonElement element, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return null;
            }
            JsonElement jsonElement = object.get(name);
            return jsonElement != null ? JsonElementKt.getJsonArray(jsonElement) : null;
        }
        return null;
    }

    /**
     * Null when no string is found; getStringOr lists the cases.
     */
    public static final String getString(JsonElement element, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return getStringOr(element, name, null);
    }

    /**
     * Falls back to defaultValue when the element is null or a JsonNull, when the object lookup
     * yields null, or when no string is found under name.
     */
    public static final String getStringOr(JsonElement element, String name, String defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");
        String result = defaultValue;
        if (element instanceof JsonNull) {
            return defaultValue;
        }
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = object.get(name);
            // A nested object or array under name makes getJsonPrimitive throw instead of falling
            // back.
            JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
            // getContentOrNull turns a JSON null literal into null, so {"k": null} also yields
            // defaultValue; numbers and booleans come back as their text, for example 5 gives "5".
            String text = primitive != null ? JsonElementKt.getContentOrNull(primitive) : null;
            if (text != null) {
                result = text;
            }
        }
        return result;
    }

    /**
     * {"on": true} gives true; a JsonNull element, a missing key, a JSON null or text that
     * getBooleanOrNull cannot read gives defaultValue.
     */
    public static final boolean getBooleanOr(JsonElement element, String name, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");
        boolean result = defaultValue;
        if (element instanceof JsonNull) {
            return defaultValue;
        }
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = object.get(name);
            JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
            Boolean value = primitive != null ? JsonElementKt.getBooleanOrNull(primitive) : null;
            if (value != null) {
                result = value.booleanValue();
            }
        }
        return result;
    }

    /**
     * NaN marks a missing or unreadable value, matching putDouble, which removes the key for NaN.
     * There is no JsonNull check here, so element should be a JsonObject or null.
     */
    public static final double getDouble(JsonElement element, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return Double.NaN;
            }
            JsonElement jsonElement = object.get(name);
            JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
            Double value = primitive != null ? JsonElementKt.getDoubleOrNull(primitive) : null;
            if (value != null) {
                return value.doubleValue();
            }
        }
        return Double.NaN;
    }

    /**
     * Float form of getDouble with the same NaN rule; a value written by putFloat as the string
     * "2.5" reads back as 2.5 because the content is parsed regardless of quoting.
     */
    public static final float getFloat(JsonElement element, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return Float.NaN;
            }
            JsonElement jsonElement = object.get(name);
            JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
            Float value = primitive != null ? JsonElementKt.getFloatOrNull(primitive) : null;
            if (value != null) {
                return value.floatValue();
            }
        }
        return Float.NaN;
    }

    /**
     * Same lookup as getFloat, but a miss returns defaultValue instead of NaN.
     */
    public static final float getFloatOr(JsonElement element, String name, float defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = object.get(name);
            JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
            Float value = primitive != null ? JsonElementKt.getFloatOrNull(primitive) : null;
            return value != null ? value.floatValue() : defaultValue;
        }
        return defaultValue;
    }

    /**
     * A JsonNull, a null element, a missing key or an unreadable value all give
     * defaultValue.
     */
    public static final int getIntOr(JsonElement element, String name, int defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (element instanceof JsonNull) {
            return defaultValue;
        }
        if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = object.get(name);
            JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
            // getIntOrNull yields null for text that is not a whole int, such as 1.5 or a number
            // beyond int range, so those also give defaultValue.
            Integer value = primitive != null ? JsonElementKt.getIntOrNull(primitive) : null;
            return value != null ? value.intValue() : defaultValue;
        }
        return defaultValue;
    }

    public static final long getLongOr(JsonElement element, String name, long defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (element instanceof JsonNull) {
            return defaultValue;
        }
        // A null element gives a null object here, so it returns defaultValue just as a missing
        // key does.
        JsonObject object = element != null ? JsonElementKt.getJsonObject(element) : null;
        if (object == null) {
            return defaultValue;
        }
        JsonElement jsonElement = object.get(name);
        JsonPrimitive primitive = jsonElement != null ? JsonElementKt.getJsonPrimitive(jsonElement) : null;
        Long value = primitive != null ? JsonElementKt.getLongOrNull(primitive) : null;
        return value != null ? value.longValue() : defaultValue;
    }

    /**
     * Resolves a slash path through getByPath and reads the result as an object; a missing step
     * gives null.
     */
    public static final JsonObject getObject(JsonElement element, String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        JsonElement byPath = INSTANCE.getByPath(element, path);
        return byPath != null ? JsonElementKt.getJsonObject(byPath) : null;
    }

    public static final boolean hasKey(JsonElement element, String name) {
        // The element must be non-null. A JsonNull always reports false.
        Intrinsics.checkNotNullParameter(element, "e");
        Intrinsics.checkNotNullParameter(name, "name");
        if (element instanceof JsonNull) {
            return false;
        }
        return JsonElementKt.getJsonObject(element).get(name) != null;
    }

    /**
     * Parses leniently through JsonHelperParseConfig; malformed text throws SerializationException
     * to the caller.
     */
    public static final JsonElement parseElement(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        return JsonKt.Json(Json.Default, JsonHelperParseConfig.INSTANCE).parseToJsonElement(text);
    }

    /**
     * Null or unparseable text gives null; text that parses to something other than an array makes
     * getJsonArray throw.
     */
    public static final JsonArray parseArray(String text) {
        JsonElement element = parseElementOrNull(text);
        return element != null ? JsonElementKt.getJsonArray(element) : null;
    }

    /**
     * Unlike parseObjectOrNull, parse errors reach the caller.
     */
    public static final JsonObject parseObject(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        return JsonElementKt.getJsonObject(parseElement(text));
    }

    public static final JsonObject parseObjectOrNull(String text) {
        JsonElement element = parseElementOrNull(text);
        return element != null ? JsonElementKt.getJsonObject(element) : null;
    }

    /**
     * A SerializationException or IllegalStateException raised while parsing gives null instead of
     * propagating.
     */
    public static final JsonElement parseElementOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return parseElement(text);
        } catch (SerializationException e) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Stores the number as a string primitive built with String.valueOf, so 1.5 is written as the
     * quoted text "1.5"; getDouble still reads it because it parses the content. NaN removes the
     * key.
     */
    public static final void putDouble(Map<String, JsonElement> map, String key, double value) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        if (Double.isNaN(value)) {
            map.remove(key);
        } else {
            map.put(key, JsonElementKt.JsonPrimitive(String.valueOf(value)));
        }
    }

    public static final void putFloat(Map<String, JsonElement> map, String key, float value) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        if (Float.isNaN(value)) {
            map.remove(key);
        } else {
            map.put(key, JsonElementKt.JsonPrimitive(String.valueOf(value)));
        }
    }

    /**
     * Always stored; putInt and putLong have no default or sentinel that removes the key.
     */
    public static final void putInt(Map<String, JsonElement> map, String key, int value) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        map.put(key, JsonElementKt.JsonPrimitive(value));
    }

    public static final void putLong(Map<String, JsonElement> map, String key, long value) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        map.put(key, JsonElementKt.JsonPrimitive(value));
    }

    /**
     * A null value removes the key, so getString then returns null for it.
     */
    public static final void putString(Map<String, JsonElement> map, String key, String value) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(key, "key");
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, JsonElementKt.JsonPrimitive(value));
        }
    }

    // A path like "a/b/c" descends through nested objects.
    public final JsonElement getByPath(JsonElement element, String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        // Splits at the first slash: the head is resolved to an object through getObject, and the
        // rest is looked up in it, recursing once per slash. For "a/b/c" the result is
        // getObject(getObject(element, "a"), "b/c"). With a slash the final value must itself be
        // an object, and a missing step yields null.
        int index = StringsKt.indexOf(path, "/", 0, false);
        if (index != -1) {
            return getObject(getObject(element, path.substring(0, index)), path.substring(index + 1));
        } else if (element != null) {
            JsonObject object = JsonElementKt.getJsonObject(element);
            if (object != null) {
                return object.get(path);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * False for null and for an empty object, true for an object with at least one key; a
     * non-object element makes getJsonObject throw.
     */
    public final boolean hasProperties(JsonElement element) {
        if (element == null) {
            return false;
        }
        return !JsonElementKt.getJsonObject(element).isEmpty();
    }

    /**
     * Adds an empty object under name and returns the LinkedHashMap it was built from, which keeps
     * insertion order; that map is the instance passed to the JsonObject constructor.
     */
    public final Map<String, JsonElement> putNewObject(Map<String, JsonElement> parentMap, String name) {
        Intrinsics.checkNotNullParameter(parentMap, "parentMap");
        Intrinsics.checkNotNullParameter(name, "name");
        LinkedHashMap<String, JsonElement> objLinkedHashMap = new LinkedHashMap<>();
        putObject(parentMap, name, new JsonObject(objLinkedHashMap));
        return objLinkedHashMap;
    }
}
