/*
 * The field is looked up by name only, once, in the constructor; a missing field throws
 * NoSuchFieldException, and access checks are then switched off.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Field;

/**
 * Reflect FieldRef：目标类中与定义字段同名的字段。
 */
public class FieldRef<T> {

    private Field field;

    public FieldRef(Class target, Field f) throws NoSuchFieldException {
        field = target.getDeclaredField(f.getName());
        field.setAccessible(true);
    }
}
