package com.calvonex.photo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflective checks on model objects.
 */
public class ObjectUtil {

    /**
     * True when the object is null or any of its own instance fields is null.
     */
    public static boolean checkObjFieldIsNull(Object obj) throws IllegalAccessException {
        if (obj == null) {
            return true;
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            if (field.get(obj) == null) {
                return true;
            }
        }
        return false;
    }
}
