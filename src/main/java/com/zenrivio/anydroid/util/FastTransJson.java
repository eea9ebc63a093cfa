package com.zenrivio.anydroid.util;

import app.util2.JsonUtils;

import java.util.List;

public class FastTransJson {
    public static <T> T fromToJson(String json, Class<T> clazz) {
        return JsonUtils.fromJson(json, clazz);
    }

    public static <T> List<T> fromToListJson(String jsonStr, Class<T> clazz) {
        return JsonUtils.fromJsonList(jsonStr, clazz);
    }

    public static String toJson(Object obj) {
        return JsonUtils.toJson(obj);
    }
}
