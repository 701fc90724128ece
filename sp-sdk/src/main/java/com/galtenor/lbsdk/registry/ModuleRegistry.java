/*
 * Builds the table of module name to module class: first the base registry's entries, then four
 * fixed entries. LinkedHashMap keeps insertion order, so base entries come first. Putting a name
 * the base already uses replaces its class but keeps its original position.
 */
package com.galtenor.lbsdk.registry;

import com.galtenor.lbsdk.module.BaseModuleRegistry;
import com.galtenor.lbsdk.module.Module;
import com.galtenor.lbsdk.localsetting.LocalSettingModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册模块。
 *
 */
public class ModuleRegistry extends BaseModuleRegistry {
    @Override
    protected Map<String, Class<? extends Module>> getModules() {
        Map<String, Class<? extends Module>> modules = new LinkedHashMap<>();
        Map<String, Class<? extends Module>> base = super.getModules();
        // A null or empty base table is skipped, leaving only the four entries below.
        if (base != null && base.size() >0) {
            modules.putAll(base);
        }
        modules.put("DebugModule", com.galtenor.lbsdk.debug.DebugModule.class);
        modules.put("Log", com.galtenor.lbsdk.log.LogModule.class);
        modules.put("GlobalSettings", com.galtenor.lbsdk.settings.GlobalSettingsModule.class);
        modules.put("LocalSetting", LocalSettingModule.class);


        return modules;
    }
}
