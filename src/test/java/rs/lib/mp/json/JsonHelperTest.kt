/*
 * Exercises JsonHelper's writers, readers and parsers on kotlinx.serialization JSON trees. The
 * first test writes each value type into a LinkedHashMap, serialises it, reads the text back and
 * then shows that null and NaN remove keys; the second shows readers falling back to defaults on
 * missing, null or wrongly typed values and walking slash paths; the third covers lenient parsing,
 * the OrNull parsers and pretty printing.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonHelperTest {
    @Test
    fun valuesRoundTripThroughTextAndNullOrNaNRemovesTheKey() {
        val map = LinkedHashMap<String, JsonElement>()
        JsonHelper.putString(map, "s", "text")
        JsonHelper.putInt(map, "i", 7)
        JsonHelper.putLong(map, "l", 1L shl 40)
        JsonHelper.putFloat(map, "f", 1.5f)
        JsonHelper.putDouble(map, "d", 2.25)
        // putBoolean writes nothing when the value equals its last argument, so "same" never
        // appears.
        JsonHelper.putBoolean(map, "b", true, false)
        JsonHelper.putBoolean(map, "same", false, false)
        // putNewObject adds an empty child object and returns its map for filling.
        JsonHelper.INSTANCE.putNewObject(map, "child")["x"] = kotlinx.serialization.json.JsonPrimitive(1)
        val text = JsonHelper.toJsonString(JsonObject(map))
        // Floats and doubles are written as strings such as "1.5", whereas ints and longs stay
        // numbers; 1 shl 40 is 1099511627776.
        assertEquals("""{"s":"text","i":7,"l":1099511627776,"f":"1.5","d":"2.25","b":true,"child":{"x":1}}""", text)

        val back = JsonHelper.parseObject(text)
        assertEquals("text", JsonHelper.getString(back, "s"))
        assertEquals(7, JsonHelper.getIntOr(back, "i", 0))
        assertEquals(1L shl 40, JsonHelper.getLongOr(back, "l", 0))
        // getFloat and getDouble parse those string values back.
        assertEquals(1.5f, JsonHelper.getFloat(back, "f"), 0f)
        assertEquals(2.25, JsonHelper.getDouble(back, "d"), 0.0)
        assertTrue(JsonHelper.getBooleanOr(back, "b", false))
        assertFalse(JsonHelper.hasKey(back, "same"))
        assertEquals(1, JsonHelper.getIntOr(JsonHelper.getObject(back, "child"), "x", 0))
        assertTrue(JsonHelper.INSTANCE.hasProperties(JsonHelper.getObject(back, "child")))

        // A null string and NaN float or double remove their keys, leaving i, l, b, child in
        // insertion order.
        JsonHelper.putString(map, "s", null)
        JsonHelper.putFloat(map, "f", Float.NaN)
        JsonHelper.putDouble(map, "d", Double.NaN)
        assertEquals(listOf("i", "l", "b", "child"), map.keys.toList())
        assertEquals("null", JsonHelper.toJsonString(null))
    }

    @Test
    fun missingNullAndWrongTypedValuesFallBackToDefaults() {
        val o = JsonHelper.parseObject("""{"n":null,"s":"abc","a":[1,2],"o":{"p":{"q":"deep"}}}""")
        assertEquals("dflt", JsonHelper.getStringOr(o, "missing", "dflt"))
        // A non-numeric string gives the int default.
        assertEquals(5, JsonHelper.getIntOr(o, "s", 5))
        assertEquals(9L, JsonHelper.getLongOr(o, "missing", 9L))
        // A missing float gives NaN rather than a default.
        assertTrue(JsonHelper.getFloat(o, "missing").isNaN())
        assertEquals(3f, JsonHelper.getFloatOr(o, "s", 3f), 0f)
        // JsonNull used as the container acts as an empty object.
        assertTrue(JsonHelper.getBooleanOr(JsonNull, "x", true))
        assertEquals(4, JsonHelper.getIntOr(JsonNull, "x", 4))
        assertFalse(JsonHelper.hasKey(JsonNull, "x"))
        assertNull(JsonHelper.getString(null, "s"))
        assertEquals(2, JsonHelper.getArray(o, "a")!!.size)
        assertNull(JsonHelper.getArray(o, "missing"))
        // A slash path walks nested objects; any missing step gives null.
        assertEquals("deep", JsonHelper.getString(JsonHelper.getObject(o, "o/p"), "q"))
        assertNull(JsonHelper.getObject(o, "none/p"))
        assertFalse(JsonHelper.INSTANCE.hasProperties(null))
    }

    @Test
    fun parsingIsLenientAndOrNullFormsSwallowBadText() {
        // Unquoted keys and values parse in lenient mode.
        assertEquals("v", JsonHelper.getString(JsonHelper.parseElement("{key: v}"), "key"))
        assertNull(JsonHelper.parseElementOrNull("{"))
        assertNull(JsonHelper.parseElementOrNull(null))
        assertNull(JsonHelper.parseObjectOrNull("{\"a\":"))
        assertEquals(3, JsonHelper.parseArray("[1,2,3]")!!.size)
        // Pretty printing puts each key on its own line, indented by four spaces.
        assertEquals("{\n    \"a\": 1\n}", JsonHelper.toPrettyString(JsonHelper.parseObject("{\"a\":1}")))
    }
}
