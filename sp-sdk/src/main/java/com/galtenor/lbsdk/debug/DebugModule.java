/*
 * An empty marker implementation of Module, with no members of its own.
 */
package com.galtenor.lbsdk.debug;

import com.galtenor.lbsdk.module.Module;

public class DebugModule implements Module {
}
