/*
 * Part of the stand-in for the Firebase Realtime Database SDK (not served; no Google service here):
 * turns what the app writes into the tree's own form and reads it back. Maps become sorted maps,
 * lists become maps keyed "0", "1"..., whole numbers become Long, other numbers Double, other
 * objects (POJOs) go through Gson to maps; null and empty maps mean "no value". Reading into a class
 * goes back through Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class TreeValues {

    private static final Gson GSON = new Gson();

    private TreeValues() {
    }

    static Object fromObject(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = fromObject(entry.getValue());
                if (child != null) {
                    // Keys go in as they are, with no check, where Firebase throws
                    // DatabaseException for keys holding '.', '#', '$', '[' or ']'.
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = fromObject(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Gson reads an object's fields directly, where Firebase's own class mapper uses public
        // getters and fields and honours @Exclude and @PropertyName.
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isJsonArray()) {
            Map<String, Object> map = new TreeMap<>();
            JsonArray array = (JsonArray) json;
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive primitive = (JsonPrimitive) json;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            if (number.stripTrailingZeros().scale() <= 0) {
                return number.longValue();
            }
            return number.doubleValue();
        }
        return primitive.getAsString();
    }

    /** A deep copy, so that a snapshot keeps the data as it was. */
    static Object copy(Object value) {
        // Array-like data keyed "0", "1"... comes back as a map, where Firebase's getValue() gives
        // a List for it.
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> T toClass(Object value, Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType.isInstance(value)) {
            return (T) value;
        }
        try {
            return GSON.fromJson(GSON.toJsonTree(value), valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                    + " to type " + valueType.getName());
        }
    }
}
