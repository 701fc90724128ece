/*
 * Checks that ReflectBinder.bindStaticFields fills each static ref field of HiddenDef from the
 * matching private member of Hidden and returns the target class. Method and constructor refs are
 * matched by the name and parameter types in their annotation, given either as classes or as class
 * names, while the field refs here are matched by the ref's own name. Refs that cannot resolve,
 * and instance fields, are left null rather than failing the bind.
 */
package com.galtenor.lbsdk.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectBinderTest {
    /**
     * Every member of Hidden is private, so it can only be reached by reflection.
     */
    static class Hidden {
        private String secret = "s";
        private static int count;

        private Hidden(String secret) {
            this.secret = secret;
        }

        private String greet(String name, int times) {
            return secret + name + times;
        }

        private static void reset() {
        }
    }

    static class HiddenDef {
        @MethodParams(name = "greet", params = {String.class, int.class})
        static MethodRef<String> greet;
        /**
         * kind = 1 with classNames names the String parameter by its class name, while the int
         * parameter is given as a class.
         */
        @MethodParamTypes(name = "greet", types = {@ParamType(kind = 1, classNames = "java.lang.String"), @ParamType(classes = int.class)})
        static MethodRef<String> greetByName;
        @MethodParams(name = "reset")
        static StaticMethodRef<Void> reset;
        static FieldRef<String> secret;
        static StaticFieldRef<Integer> count;
        /**
         * "<init>" selects the constructor that takes one String.
         */
        @MethodParams(name = "<init>", params = String.class)
        static ConstructorRef<Hidden> ctor;
        /**
         * Hidden has no greet(String), so this ref stays null.
         */
        @MethodParams(name = "greet", params = String.class)
        static MethodRef<String> wrongParams;
        /**
         * A MethodRef without an annotation is not bound.
         */
        static MethodRef<String> unannotated;
        /**
         * Not static, so the binder leaves it unset.
         */
        @MethodParams(name = "greet", params = {String.class, int.class})
        MethodRef<String> instanceField;
    }

    @Test
    public void bindsEachRefFromItsAnnotationAndSkipsTheOnesThatDoNotResolve() {
        assertEquals(Hidden.class, ReflectBinder.bindStaticFields(HiddenDef.class, Hidden.class));
        Hidden h = new Hidden("hi ");
        assertEquals("hi a2", HiddenDef.greet.invoke(h, new Object[]{"a", 2}));
        assertEquals("hi b3", HiddenDef.greetByName.invoke(h, new Object[]{"b", 3}));
        assertNotNull(HiddenDef.reset);
        assertNotNull(HiddenDef.secret);
        assertNotNull(HiddenDef.count);
        assertNotNull(HiddenDef.ctor);
        assertNull(HiddenDef.wrongParams);
        assertNull(HiddenDef.unannotated);
        assertNull(new HiddenDef().instanceField);
        // A call with the wrong number of arguments returns null instead of throwing.
        assertNull(HiddenDef.greet.invoke(h, new Object[]{"too few"}));
        // An unknown class name makes bindStaticFieldsByName return null.
        assertNull(ReflectBinder.bindStaticFieldsByName(HiddenDef.class, "no.such.Class"));
    }
}
