package com.bytedance.applog;

/** Stand-in for the ByteDance AppLog (Tea) logger callback. */
public interface ILogger {
    void log(String msg, Throwable t);
}
