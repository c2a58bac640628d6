package rs.lib.mp.json;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.c0.d.q;
import kotlin.i0.n;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.e_2;
import kotlinx.serialization.json.j_2;
import kotlinx.serialization.json.JsonNull;

public final class JsonHelper {
    public static final JsonHelper INSTANCE = new JsonHelper();

    private JsonHelper() {
    }

    /**
     * A null value removes the key, so getArray later returns null for it.
     */
    public static final void putArray(Map<String, JsonElement> map, String key, JsonArray value) {
        q.f(map, "map");
        q.f(key, "key");
        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
    }

    public static final void putObject(Map<String, JsonElement> map, String key, JsonObject objectMap) {
        q.f(map, "map");
        q.f(key, "key");
        if (objectMap != null) {
            map.put(key, objectMap);
        } else {
            map.remove(key);
        }
    }

    /**
     * Only a value that differs from defaultValue is stored. Read it back with getBooleanOr and
     * the same default.
     */
    public static final void putBoolean(Map<String, JsonElement> map, String key, boolean value, boolean defaultValue) {
        q.f(map, "map");
        q.f(key, "key");
        if (value == defaultValue) {
            map.remove(key);
        } else {
            map.put(key, e_2.a(value));
        }
    }

    /**
     * A null element yields the four-character text null.
     */
    public static final String toJsonString(JsonElement $receiver) {
        if ($receiver != null) {
            return j_2.b(null, JsonHelperStringConfig.INSTANCE, 1, null).c(JsonElement.Companion.serializer(), $receiver);
        }
        return "null";
    }

    public static final String toPrettyString(JsonElement $receiver) {
        q.f($receiver, "e");
        return j_2.b(null, JsonHelperPrettyConfig.INSTANCE, 1, null).c(JsonElement.Companion.serializer(), e_2.n($receiver));
    }

    public static final JsonArray getArray(JsonElement $receiver, String name) {
        q.f(name, "name");
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return null;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonArray array = jsonElement != null ? e_2.m(jsonElement) : null;
            return array;
        }
        return null;
    }

    /**
     * A missing object, key or value gives null.
     */
    public static final String getString(JsonElement $receiver, String name) {
        q.f(name, "name");
        return getStringOr($receiver, name, null);
    }

    /**
     * Falls back to defaultValue when the element is null or of type m, when the object lookup
     * yields null, or when no string is found under name.
     */
    public static final String getStringOr(JsonElement $receiver, String name, String defaultValue) {
        q.f(name, "name");
        String str = defaultValue;
        if ($receiver instanceof JsonNull) {
            return defaultValue;
        }
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
            String text = primitive != null ? e_2.f(primitive) : null;
            if (text != null) {
                str = text;
            }
        }
        return str;
    }

    public static final boolean getBooleanOr(JsonElement $receiver, String name, boolean defaultValue) {
        q.f(name, "name");
        boolean result = defaultValue;
        if ($receiver instanceof JsonNull) {
            return defaultValue;
        }
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
            Boolean value = primitive != null ? e_2.e(primitive) : null;
            if (value != null) {
                result = value.booleanValue();
            }
        }
        return result;
    }

    /**
     * NaN marks a missing object, key or value, matching putDouble, which drops NaN.
     */
    public static final double getDouble(JsonElement $receiver, String name) {
        q.f(name, "name");
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return Double.NaN;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
            Double value = primitive != null ? e_2.h(primitive) : null;
            if (value != null) {
                return value.doubleValue();
            }
        }
        return Double.NaN;
    }

    /**
     * NaN marks a missing object, key or value, matching putFloat, which drops NaN.
     */
    public static final float getFloat(JsonElement $receiver, String name) {
        q.f(name, "name");
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return Float.NaN;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
            Float value = primitive != null ? e_2.j(primitive) : null;
            if (value != null) {
                return value.floatValue();
            }
        }
        return Float.NaN;
    }

    /**
     * A null element, a missing key or an unreadable value all give defaultValue.
     */
    public static final float getFloatOr(JsonElement $receiver, String name, float defaultValue) {
        q.f(name, "name");
        float result = defaultValue;
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
            Float value = primitive != null ? e_2.j(primitive) : null;
            float floatValue = value != null ? value.floatValue() : defaultValue;
            return floatValue;
        }
        return result;
    }

    /**
     * An element of type m, a null element, a missing key or an unreadable value all give
     * defaultValue.
     */
    public static final int getIntOr(JsonElement $receiver, String name, int defaultValue) {
        q.f(name, "name");
        int result = defaultValue;
        if ($receiver instanceof JsonNull) {
            return defaultValue;
        }
        if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object == null) {
                return defaultValue;
            }
            JsonElement jsonElement = (JsonElement) object.get(name);
            JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
            Integer value = primitive != null ? e_2.l(primitive) : null;
            int intValue = value != null ? value.intValue() : defaultValue;
            return intValue;
        }
        return result;
    }

    public static final long getLongOr(JsonElement $receiver, String name, long defaultValue) {
        q.f(name, "name");
        long result = defaultValue;
        if ($receiver instanceof JsonNull) {
            return defaultValue;
        }
        JsonObject object = $receiver != null ? e_2.n($receiver) : null;
        if (object == null) {
            return result;
        }
        JsonElement jsonElement = (JsonElement) object.get(name);
        JsonPrimitive primitive = jsonElement != null ? e_2.o(jsonElement) : null;
        Long value = primitive != null ? e_2.q(primitive) : null;
        long longValue = value != null ? value.longValue() : defaultValue;
        return longValue;
    }

    /**
     * path may contain '/' to reach nested objects, as handled by getByPath.
     */
    public static final JsonObject getObject(JsonElement $receiver, String path) {
        q.f(path, "path");
        JsonElement byPath = INSTANCE.getByPath($receiver, path);
        return byPath != null ? e_2.n(byPath) : null;
    }

    public static final boolean hasKey(JsonElement $receiver, String name) {
        // The element must be non-null. An element of type m always reports false.
        q.f($receiver, "e");
        q.f(name, "name");
        if ($receiver instanceof JsonNull) {
            return false;
        }
        return e_2.n($receiver).get(name) != null;
    }

    public static final JsonElement parseElement(String text) {
        q.f(text, "text");
        return j_2.b(null, JsonHelperParseConfig.INSTANCE, 1, null).e(text);
    }

    public static final JsonArray parseArray(String str) {
        JsonElement parseElementOrNull = parseElementOrNull(str);
        return parseElementOrNull != null ? e_2.m(parseElementOrNull) : null;
    }

    public static final JsonObject parseObject(String text) {
        q.f(text, "text");
        return e_2.n(parseElement(text));
    }

    public static final JsonObject parseObjectOrNull(String str) {
        JsonElement parseElementOrNull = parseElementOrNull(str);
        return parseElementOrNull != null ? e_2.n(parseElementOrNull) : null;
    }

    /**
     * Null text and parse failures of type SerializationException or IllegalStateException both
     * give null. Other exceptions propagate.
     */
    public static final JsonElement parseElementOrNull(String str) {
        if (str == null) {
            return null;
        }
        try {
            return parseElement(str);
        } catch (SerializationException e) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * NaN removes the key, pairing with getDouble, which returns NaN for absent keys. The value is
     * written from String.valueOf, so 1e10 is stored from "1.0E10".
     */
    public static final void putDouble(Map<String, JsonElement> map, String key, double value) {
        q.f(map, "map");
        q.f(key, "key");
        if (Double.isNaN(value)) {
            map.remove(key);
        } else {
            map.put(key, e_2.c(String.valueOf(value)));
        }
    }

    public static final void putFloat(Map<String, JsonElement> map, String key, float value) {
        q.f(map, "map");
        q.f(key, "key");
        if (Float.isNaN(value)) {
            map.remove(key);
        } else {
            map.put(key, e_2.c(String.valueOf(value)));
        }
    }

    /**
     * Ints and longs have no sentinel and are always stored.
     */
    public static final void putInt(Map<String, JsonElement> map, String key, int value) {
        q.f(map, "map");
        q.f(key, "key");
        map.put(key, e_2.b(value));
    }

    public static final void putLong(Map<String, JsonElement> map, String key, long value) {
        q.f(map, "map");
        q.f(key, "key");
        map.put(key, e_2.b(value));
    }

    /**
     * Null removes the key. An empty string is still stored.
     */
    public static final void putString(Map<String, JsonElement> map, String key, String value) {
        q.f(map, "map");
        q.f(key, "key");
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, e_2.c(value));
        }
    }

    // A path like "a/b/c" descends through nested objects.
    public final JsonElement getByPath(JsonElement $receiver, String path) {
        q.f(path, "path");
        // The path splits at the first '/' and recurses through getObject, so "a/b/c" looks up
        // "a", then "b", then "c". A missing step gives null. With a '/', the final element also
        // passes through getObject, unlike a single key, which returns the element as stored.
        int index = n.P(path, "/", 0, false, 6, null);
        if (index != -1) {
            String substring = path.substring(0, index);
            q.e(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            String substring2 = path.substring(index + 1);
            q.e(substring2, "(this as java.lang.String).substring(startIndex)");
            return getObject(getObject($receiver, substring), substring2);
        } else if ($receiver != null) {
            JsonObject object = e_2.n($receiver);
            if (object != null) {
                return (JsonElement) object.get(path);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Null gives false. A non-null element is read as an object and gives true when it has at
     * least one key.
     */
    public final boolean hasProperties(JsonElement $receiver) {
        if ($receiver == null) {
            return false;
        }
        return !e_2.n($receiver).isEmpty();
    }

    /**
     * Inserts an empty object under name and returns the map given to its JsonObject.
     * LinkedHashMap keeps keys in insertion order.
     */
    public final Map<String, JsonElement> putNewObject(Map<String, JsonElement> parentMap, String name) {
        q.f(parentMap, "parentMap");
        q.f(name, "name");
        LinkedHashMap<String, JsonElement> objLinkedHashMap = new LinkedHashMap<>();
        putObject(parentMap, name, new JsonObject(objLinkedHashMap));
        return objLinkedHashMap;
    }
}
