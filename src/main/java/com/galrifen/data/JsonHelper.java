/*
 * Wraps one shared Gson for turning JSON text into objects and back. Each parse method catches any
 * exception, logs it with the target type through ConstantClass.printForLog and returns null, so a
 * malformed or mismatched reply never throws into the caller.
 */
package com.galrifen.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson helpers. The parse methods return null instead of throwing when the text is not valid
 * JSON or does not fit the target type; callers check for null.
 */
public class JsonHelper {
    /**
     * Built once with default settings and reused by the plain parse methods and createJson; a
     * Gson instance holds no per-call state, so calls from several threads may share it.
     */
    private static final Gson gson = new Gson();

    /**
     * Private so the class cannot be instantiated; everything is static.
     */
    private JsonHelper() {
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            ConstantClass.printForLog("JsonHelper", "parseJson " + cls.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    /**
     * Use this overload for generic targets, such as a List of some class obtained through a
     * TypeToken, which a Class object cannot express.
     */
    public static <T> T parseJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            ConstantClass.printForLog("JsonHelper", "parseJson " + type + " failed: " + e);
            return null;
        }
    }

    /**
     * typeAdapter is anything GsonBuilder.registerTypeAdapter takes for cls (a TypeAdapter,
     * JsonDeserializer or JsonSerializer).
     */
    public static <T> T parseJsonWithTypeAdapter(String json, Class<T> cls, Object typeAdapter) {
        try {
            // Builds a separate Gson on every call so the adapter applies only to this parse and
            // the shared instance keeps its defaults.
            return new GsonBuilder().registerTypeAdapter(cls, typeAdapter).create().fromJson(json, cls);
        } catch (Exception e) {
            ConstantClass.printForLog("JsonHelper", "parseJsonWithTypeAdapter " + cls.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    /**
     * Unlike the parse methods this does not catch, so a serialization error reaches the caller.
     */
    public static String createJson(Object object) {
        return gson.toJson(object);
    }
}
