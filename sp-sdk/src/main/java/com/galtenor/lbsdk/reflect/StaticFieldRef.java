/*
 * Resolved once at construction by name alone; the static modifier is not checked here, and access
 * checks are switched off.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Field;

/**
 * Reflect StaticFieldRef：目标类中与定义字段同名的静态字段。
 */
public class StaticFieldRef<T> {

    private Field field;

    public StaticFieldRef(Class target, Field f) throws NoSuchFieldException {
        field = target.getDeclaredField(f.getName());
        field.setAccessible(true);
    }
}
