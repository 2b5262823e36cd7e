package com.galviza.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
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
