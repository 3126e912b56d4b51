/*
 * Waits at startup for AsyncTask pool work left by a previous test, then registers a new
 * MandantProvider under the provider's authority for this test.
 */
package com.zenlelio.app.a1;

import android.app.Application;
import android.os.AsyncTask;

import com.zenlelio.app.a1.db_provider.MandantProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The application of every test (robolectric.properties). A loader's query that a test left running
 * may still reach the provider after the test: it waits for those queries, then gives this test a
 * provider of its own, so no test sees the database of the one before.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Loader queries run on AsyncTask's shared pool, which is a ThreadPoolExecutor, so its
        // active count and queue show pending work.
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The deadline is 10 seconds in nanoseconds. After it passes, setup goes on even if
        // queries are still running.
        long end = System.nanoTime() + 10_000_000_000L;
        while ((loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) && System.nanoTime() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and onCreate returns before the provider is
                // registered.
                Thread.currentThread().interrupt();
                return;
            }
        }
        Robolectric.setupContentProvider(MandantProvider.class, "com.zenlelio.app.a1.dbprovider");
    }
}
