/*
 * A global switch; when set, EventCache also updates Monitor's event counter.
 */
package com.elsavia.tagent;

public class TagentDebug {
    public static boolean enabled;
}
