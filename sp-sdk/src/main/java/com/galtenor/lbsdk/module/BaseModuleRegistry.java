/*
 * The base returns a new, empty insertion-ordered map on each call, so it registers nothing
 * itself.
 */
package com.galtenor.lbsdk.module;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 模块注册表基类：子类在 getModules() 中追加自己的模块，按登记顺序返回。
 */
public class BaseModuleRegistry {
    protected Map<String, Class<? extends Module>> getModules() {
        return new LinkedHashMap<>();
    }
}
