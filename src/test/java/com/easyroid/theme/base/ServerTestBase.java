package com.easyroid.theme.base;

import static org.junit.Assert.assertTrue;

import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.renlevik.instant.Instant;
import com.renlevik.stub.ServerStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the server stand-in for a test class and points the app at it, as the start command does. */
public abstract class ServerTestBase {

    protected static ServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStandIn.start(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        Instant.URL_INSTANT = server.url();
        FindMoreTimeInstantReq.clear();
    }

    /** Runs the main looper until the condition holds: requests answer from the thread pool. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
