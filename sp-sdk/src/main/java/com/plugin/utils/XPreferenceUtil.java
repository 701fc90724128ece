package com.plugin.utils;

/**
 * The plugins' preferences: CommonUtils' file and overloads under this name.
 */
public class XPreferenceUtil extends CommonUtils {
}
