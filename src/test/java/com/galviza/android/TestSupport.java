package com.galviza.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test glue: the backend replacement started once per sandbox, and the main-looper wait loop. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the backend replacement on a free port (S3 on local.s3.port) and points api.base.url at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, Integer.getInteger("local.s3.port", 18443));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("api.base.url", server.baseUrl());
        }
        return server;
    }

    /** The host's part: permissions a device grants at install time, and the provider Picasso needs. */
    public static void installApp() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The app's FileProvider, declared in the manifest; it caches its roots statically, from the
        // folders of an earlier test.
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.content.pm.ProviderInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.galviza.android.provider", android.content.pm.PackageManager.GET_META_DATA);
        org.robolectric.Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(info);
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** Forgets the singletons that survive between tests in one sandbox. */
    public static void resetStatics() {
        for (Class<?> c : new Class<?>[] {app.election.SessionPrefs.class, app.election.DatabasePrefs.class}) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting for it up to the time-out; null if none. */
    public static Intent nextStartedActivity(long timeoutMillis) {
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Runs the main looper (and Robolectric's clock) until done holds or the time-out passes. */
    public static void waitFor(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
