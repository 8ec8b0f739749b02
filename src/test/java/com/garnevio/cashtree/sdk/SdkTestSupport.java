/*
 * Base class for the SDK tests. It runs each test under Robolectric and clears the SDK's static
 * fields before each one. It also provides helpers to install the rewards app, to list the paths
 * broadcast to that app, and to poll until a condition holds.
 */
package com.garnevio.cashtree.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps one sandbox for the whole run, so the SDK's static state is cleared before
 * each test; the Application is new in each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected final Credential credential = new Credential("tok", "ses");
    protected Application app;

    /**
     * Subclasses can also call this in the middle of a test to start the SDK's static state over,
     * as IdentifiersTest does between two device ids.
     */
    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fields are set by name through reflection, so renaming any of them in the SDK makes
        // every test fail with NoSuchFieldException.
        setStatic(CashtreeGameCenter.class, "isInstalled", false);
        setStatic(CashtreeGameCenter.class, "isAlreadyInit", false);
        setStatic(CashtreeGameCenter.class, "credential", null);
        setStatic(CGCUtils.class, "imei", "");
        setStatic(CGCUtils.class, "gpIdList", "");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void installRewardsApp() {
        // A package with the SDK's package id is enough for the SDK to see the rewards app as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = CGCConstants.PKG_ID;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The request paths broadcast to the rewards app, in order. */
    protected List<String> broadcastPaths() {
        List<String> paths = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only intents with the game-center action that target the rewards app's package
            // count; the path extra of each is collected in broadcast order.
            if ("com.garnevio.cashtree.GAME_CENTER".equals(intent.getAction())
                    && CGCConstants.PKG_ID.equals(intent.getPackage()))
                paths.add(intent.getStringExtra("path"));
        }
        return paths;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with 100 ms sleeps, about ten seconds, then fails with "timed out"
        // if the condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue("timed out", condition.getAsBoolean());
    }
}
