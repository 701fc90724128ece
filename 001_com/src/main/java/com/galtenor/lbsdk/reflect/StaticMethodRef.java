package com.galtenor.lbsdk.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflect StaticMethodRef
 */
public class StaticMethodRef<R> {

    private Method method;

    public StaticMethodRef(Class source, Field f) throws ClassNotFoundException, NoSuchMethodException {
        Pair<String, Class[]> pairs = ReflectBinder.resolveSignature(f);
        method = source.getDeclaredMethod(pairs.first, pairs.second);
        method.setAccessible(true);
    }
}
