/*
 * Kept at run time so reflection can read it from fields. It names a method and lists its
 * parameters as ParamType entries; types defaults to an empty array.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法名与参数类型（按 ParamType 依次给出类或类名）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodParamTypes {
    String name();

    ParamType[] types() default {};
}
