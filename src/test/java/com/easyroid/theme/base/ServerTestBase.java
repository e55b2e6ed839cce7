package com.easyroid.theme.base;

import static org.junit.Assert.assertTrue;

import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.renlevik.instant.Instant;
import com.renlevik.stub.ServerStandIn;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.LocationMgrInstant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in for a test class and points the app at it, as the start command does:
 * its server calls and, as the HTTP proxy, its location by IP, which each test looks up anew.
 */
public abstract class ServerTestBase {

    protected static ServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Null starts it on the bundled data.
        server = ServerStandIn.start(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        Instant.URL_INSTANT = server.url();
        server.asHttpProxy();
        // Cleared before each test so no rows are left from an earlier one.
        FindMoreTimeInstantReq.clear();
        forgetLocation();
    }

    /** Clears the app's cache of its location by IP, so the next lookup asks the proxy again. */
    private static void forgetLocation() throws Exception {
        // Reflection on a private static field, so renaming it breaks every test here.
        final Field f = LocationMgrInstant.class.getDeclaredField("mLocationIPGot");
        f.setAccessible(true);
        f.set(null, null);
        TrackingInstant.mMyLocation = null;
    }

    /** Runs the main looper until the condition holds: requests answer from the thread pool. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each wait gives up after 10 seconds.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The sleep gives the pool threads time to answer before the next idle.
            Thread.sleep(20);
        }
        // One more idle runs what the answering thread posted before the check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
