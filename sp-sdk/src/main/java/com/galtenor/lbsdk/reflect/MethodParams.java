/*
 * Kept at run time so reflection can read it from fields; when omitted, params defaults to an
 * empty array.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法名与参数类型（直接给出类）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodParams {
    String name();

    Class[] params() default {};
}
