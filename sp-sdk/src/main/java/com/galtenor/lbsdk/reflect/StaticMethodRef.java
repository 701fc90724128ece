/*
 * At construction it finds a declared method of target using the name and parameter types that
 * ReflectBinder reads from the field, then switches off access checks. A missing method throws
 * NoSuchMethodException.
 */
package com.galtenor.lbsdk.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflect StaticMethodRef
 */
public class StaticMethodRef<R> {

    private Method method;

    public StaticMethodRef(Class target, Field f) throws ClassNotFoundException, NoSuchMethodException {
        Pair<String, Class[]> signature = ReflectBinder.resolveSignature(f);
        method = target.getDeclaredMethod(signature.first, signature.second);
        method.setAccessible(true);
    }
}
