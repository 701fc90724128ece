package com.galtenor.lbsdk.module;

/**
 * 模块标记接口，注册表按名字登记实现它的类。
 */
public interface Module {
}
