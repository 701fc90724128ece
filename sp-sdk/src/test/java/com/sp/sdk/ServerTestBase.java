package com.sp.sdk;

import com.sp.stub.server.SdkServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that run against the server stand-in: started before the class, stopped after it. */
public abstract class ServerTestBase {
    protected static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTestHost.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SdkTestHost.stopServer();
    }
}
