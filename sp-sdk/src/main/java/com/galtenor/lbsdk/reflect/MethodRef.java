/*
 * Wraps one reflected Method, either looked up on a target class from a field's signature
 * annotation or given ready-made, and calls it with any failure logged and turned into null.
 */
package com.galtenor.lbsdk.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflect MethodRef
 */
public class MethodRef<R> {

    private Method method;

    /**
     * getDeclaredMethod finds only methods declared on the target itself, not inherited ones.
     * setAccessible lets private methods be called.
     */
    public MethodRef(Class target, Field f) throws ClassNotFoundException, NoSuchMethodException {
        Pair<String, Class[]> signature = ReflectBinder.resolveSignature(f);
        method = target.getDeclaredMethod(signature.first, signature.second);
        method.setAccessible(true);
    }

    public MethodRef(Method method) {
        this.method = method;
    }

    /**
     * 調用方法，如果發生異常則返回null
     * @return 以目標的返回對象為準，基本類型將被包裝
     */
    public R invoke(Object obj, Object[] params) {
        try {
            // Primitive results come back boxed. A null return can mean a failed call or a method
            // that returned null.
            return (R) method.invoke(obj, params);
        } catch (Exception e) {
            com.galtenor.lbsdk.util.LogUtil.logException("MethodRefDef", e);
        }
        return null;
    }


}
