/*
 * A Module marker class that declares no fields or methods.
 */
package com.galtenor.lbsdk.log;

import com.galtenor.lbsdk.module.Module;

public class LogModule implements Module {
}
