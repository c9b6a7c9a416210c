package com.garbevan.crossword;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/**
 * Test set-up that the app's process gives for free: each test has a new app, while DbAdapter's
 * single instance would still read the last test's database.
 */
final class TestSupport {

    static Context App() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences Prefs() {
        return App().getSharedPreferences("crossword", Context.MODE_PRIVATE);
    }

    /**
     * The database as the splash leaves it, read by a new DbAdapter.
     */
    static void PrepareDatabase() throws Exception {
        Field instance = DbAdapter.class.getDeclaredField("dbInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SQLhelper.Initialize();
    }

    /**
     * WorkManager starts again on demand, for this test's app.
     */
    static void PrepareWorkManager() throws Exception {
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Every request in WorkManager's database, read off the main thread as Room requires.
     */
    static List<WorkSpec> Work() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(App());
        return CompletableFuture.supplyAsync(() -> {
            List<WorkSpec> specs = new ArrayList<>();
            for (String id : workManager.getWorkDatabase().workSpecDao().getAllWorkSpecIds())
                specs.add(workManager.getWorkDatabase().workSpecDao().getWorkSpec(id));
            return specs;
        }).get();
    }

    /**
     * Runs the main looper until done, for work that other threads hand back to it.
     */
    static void WaitFor(Callable<Boolean> done) throws Exception {
        boolean reached = done.call();
        for (int i = 0; i < 300 && !reached; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            reached = done.call();
        }
        assertTrue(reached);
    }
}
