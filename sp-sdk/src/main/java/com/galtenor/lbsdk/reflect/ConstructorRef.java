/*
 * When built, it looks up the declared constructor of target whose parameter types ReflectBinder
 * derives from field f, then switches off access checks. Any lookup failure propagates to the
 * caller as a checked exception.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflect ConstructorRef：参数类型取自字段的 MethodParams/MethodParamTypes 注解。
 */
public class ConstructorRef<T> {

    private Constructor<?> ctor;

    public ConstructorRef(Class<?> target, Field f) throws ClassNotFoundException, NoSuchMethodException {
        ctor = target.getDeclaredConstructor(ReflectBinder.resolveSignature(f).second);
        ctor.setAccessible(true);
    }
}
