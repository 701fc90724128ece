/*
 * Fills the static reference fields of a definitions class with reflective handles on a target
 * class. bindStaticFields walks the source's declared fields. For each static field whose type is
 * one of the five ref classes, it builds that ref against the target, and the ref reads its member
 * signature through resolveSignature; the ref is then stored in the field. A failure on one field
 * is logged and the loop moves on. bindStaticFieldsByName loads the target class by name first.
 */
package com.galtenor.lbsdk.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * 利用defs生成ClassRef和MethodRef实例对.
 */
public class ReflectBinder {

    /**
     * MethodParams is checked first and gives the parameter classes directly. MethodParamTypes
     * joins each ParamType in order: kind 0 adds its classes and kind 1 loads its class names,
     * while other kinds add nothing. For example, types {kind 0 [int.class], kind 1
     * ["java.lang.String"]} give (int, String). With neither annotation, NoSuchMethodException
     * carries the field name.
     */
    public static Pair<String, Class[]> resolveSignature(Field field) throws ClassNotFoundException, NoSuchMethodException {
        String methodName = null;
        Class[] paramClasses = null;
        if (field.isAnnotationPresent(MethodParams.class)) {
            MethodParams annotation = field.getAnnotation(MethodParams.class);
            methodName = annotation.name();
            paramClasses = annotation.params();
        } else if (field.isAnnotationPresent(MethodParamTypes.class)) {
            MethodParamTypes annotation = field.getAnnotation(MethodParamTypes.class);
            ParamType[] types = annotation.types();
            ArrayList<Class> classList = new ArrayList<>();
            for (int i = 0; i < types.length; i++) {
                ParamType t = types[i];
                if (t.kind() == 0) {
                    Class[] inner = t.classes();
                    for (int k = 0; k < inner.length; k++) {
                        classList.add(inner[k]);
                    }
                } else if (t.kind() == 1) {
                    String[] inner = t.classNames();
                    for (int k = 0; k < inner.length; k++) {
                        // An unknown class name throws ClassNotFoundException, which propagates to
                        // the ref constructor and then to the per-field catch.
                        classList.add(Class.forName(inner[k]));
                    }
                }
            }
            methodName = annotation.name();
            paramClasses = classList.toArray(new Class[classList.size()]);
        } else {
            throw new NoSuchMethodException(field.getName());
        }
        return new Pair<>(methodName, paramClasses);
    }

    /**
     * 重载bindStaticFields，以提供方便用法.
     */
    public static Class bindStaticFieldsByName(Class source, String targetClassName) {
        try {
            Class target = Class.forName(targetClassName);
            return bindStaticFields(source, target);
        } catch (Exception e) {
            return null;
        }
    }

    public static Class bindStaticFields(Class source, Class target) {
        Field[] fields =source.getDeclaredFields();
        // A source with no declared fields returns the target without binding anything.
        if (fields == null || fields.length == 0) {
            return target;
        }
        for (Field f: fields) {
            Class type = f.getType();
            // Instance fields are skipped, because the ref is stored with set(null, ...), which
            // needs a static field.
            if ((f.getModifiers() & Modifier.STATIC) != 0) {
                try {
                    Object ref = null;
                    // The field's declared type must match a ref class exactly. Fields of any
                    // other type are left as they are.
                    if (type == MethodRef.class) {
                        ref = new MethodRef(target, f);
                    } else if (type == StaticMethodRef.class) {
                        ref = new StaticMethodRef(target, f);
                    } else if (type == FieldRef.class) {
                        ref = new FieldRef(target, f);
                    } else if (type == StaticFieldRef.class) {
                        ref = new StaticFieldRef(target, f);
                    } else if (type == ConstructorRef.class) {
                        ref = new ConstructorRef(target, f);
                    }
                    if (ref != null) {
                        // setAccessible lets private static fields be written.
                        f.setAccessible(true);
                        f.set(null, ref);
                    }
                } catch (Exception e) {
                    // The field that failed keeps its prior value, and the remaining fields are
                    // still bound.
                    com.galtenor.lbsdk.util.LogUtil.logException("ClassRefDef", e);
                }
            }
        }
        return target;
    }
}
