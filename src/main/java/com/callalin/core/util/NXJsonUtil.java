/*
 * Converts between objects and JSON with one shared Gson instance; fromObject gives null for empty
 * JSON text.
 */
package com.callalin.core.util;

import com.google.gson.Gson;

public class NXJsonUtil {
    private static final Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
