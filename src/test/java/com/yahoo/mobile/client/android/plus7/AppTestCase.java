package com.yahoo.mobile.client.android.plus7;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server of AppTestSetup for the test class, and the test's
 * activities destroyed at its end, so that no frame of a left window runs while Robolectric sets up
 * the next test.
 */
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSetup.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void finishActivities() {
        AppTestSetup.finishActivities();
    }
}
