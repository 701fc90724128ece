/*
 * An empty Module marker implementation with no members.
 */
package com.galtenor.lbsdk.settings;

import com.galtenor.lbsdk.module.Module;

public class GlobalSettingsModule implements Module {
}
