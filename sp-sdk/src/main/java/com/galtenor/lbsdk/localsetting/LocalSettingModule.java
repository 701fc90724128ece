/*
 * Implements Module as a marker only and adds no behaviour.
 */
package com.galtenor.lbsdk.localsetting;

import com.galtenor.lbsdk.module.Module;

public class LocalSettingModule implements Module {
}
