/*
 * Checks that ModuleRegistry lists its four module keys in a fixed order and maps each key to a
 * module class, for example LocalSetting to LocalSettingModule.class.
 */
package com.galtenor.lbsdk.registry;

import static org.junit.Assert.assertEquals;

import com.galtenor.lbsdk.debug.DebugModule;
import com.galtenor.lbsdk.localsetting.LocalSettingModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {
    @Test
    public void listsItsModulesInOrder() {
        java.util.Map<String, ?> modules = new ModuleRegistry().getModules();
        // Compares the key set's string form, so both the names and their order must match.
        assertEquals("[DebugModule, Log, GlobalSettings, LocalSetting]", modules.keySet().toString());
        assertEquals(DebugModule.class, modules.get("DebugModule"));
        assertEquals(LocalSettingModule.class, modules.get("LocalSetting"));
    }
}
