/*
 * Kept at run time for reflection; kind defaults to 0, and both arrays default to empty.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * kind 0: classes 给出的类；kind 1: classNames 给出的类名。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamType {
    int kind() default 0;

    Class[] classes() default {};

    String[] classNames() default {};
}
