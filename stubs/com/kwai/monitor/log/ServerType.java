package com.kwai.monitor.log;

/** Stand-in for the Kuaishou attribution SDK's server type. */
public enum ServerType {
    DedicatedServer
}
