/*
 * Robolectric tests of the app's start: the splash activity's logo, title and colors per locale
 * and night mode, its replacement of an older database, its hand-off to StartActivity after at
 * least 2.5 s, and the reminder it enqueues in WorkManager. The rest feed the push-message service
 * one data message and check the gift it stores in the "crossword" preferences and whether a
 * notification follows. Background results are awaited with TestSupport.WaitFor, which pumps the
 * main looper, and WorkManager's queue is read through TestSupport.Work.
 */
package com.garbevan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        // WorkManager keeps a static default instance tied to the previous test's application, so
        // it is cleared to let this test's requests start from an empty queue of its own.
        TestSupport.PrepareWorkManager();
    }

    /**
     * The qualifiers add German and night mode, so the expected logo, title and colors are the
     * German and dark ones.
     */
    @Test
    @Config(qualifiers = "+de-night")
    public void splashShowsTheLanguageReplacesAnOldDatabaseAndOpensTheMenuAfterTwoAndAHalfSeconds() throws Exception {
        File db = TestSupport.App().getDatabasePath("com.facebook.katana.jar");
        db.getParentFile().mkdirs();
        // The splash is expected to leave version 17 at this path, so creating the file at version
        // 16 lets the last assertions tell a replaced database from an untouched one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
        old.setVersion(16);
        old.close();

        long started = System.currentTimeMillis();
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The drawable's shadow records the resource it was loaded from, which tells logo_de from
        // any other drawable.
        assertEquals(R.drawable.logo_de, shadowOf(((ImageView) splash.findViewById(R.id.init_image)).getDrawable()).getCreatedFromResId());
        TextView title = splash.findViewById(R.id.init_text);
        assertEquals("Deutsches Kreuzworträtsel", title.getText().toString());
        assertEquals(ContextCompat.getColor(splash, R.color.game_center_headers_dark), title.getCurrentTextColor());
        TypedValue background = new TypedValue();
        splash.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(ContextCompat.getColor(splash, R.color.screen_back_dark), background.data);

        // Because && binds tighter than ||, waiting ends once a next activity is started, or once
        // the splash is finishing and more than 6 s have passed; WaitFor fails the test if neither
        // comes within its 300 rounds of 50 ms.
        TestSupport.WaitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing() && System.currentTimeMillis() - started > 6000);
        assertTrue(System.currentTimeMillis() - started >= 2500);
        assertTrue(splash.isFinishing());
        SQLiteDatabase copied = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(17, copied.getVersion());
        copied.close();
    }

    @Test
    public void splashOpensStartActivity() throws Exception {
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in a one-element
        // array, which the lambda may write to where a plain local would have to be effectively
        // final.
        TestSupport.WaitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(StartActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "+it")
    public void splashSchedulesOneReminderTwoDaysOutInTheUsersLanguage() throws Exception {
        // Two launches in a row leave two requests behind, and the test expects only one of them
        // still ENQUEUED.
        Robolectric.buildActivity(InitActivity.class).setup();
        Robolectric.buildActivity(InitActivity.class).setup();
        TestSupport.WaitFor(() -> TestSupport.Work().size() == 2);
        List<WorkInfo> reminders = androidx.work.WorkManager.getInstance(TestSupport.App()).getWorkInfosByTag("dailyPush").get();
        assertEquals(1, reminders.stream().filter(info -> info.getState() == WorkInfo.State.ENQUEUED).count());
        // The last ENQUEUED spec is taken; the count check above makes it the only one.
        WorkSpec spec = null;
        for (WorkSpec candidate : TestSupport.Work())
            if (candidate.state == WorkInfo.State.ENQUEUED)
                spec = candidate;
        assertEquals(PushWorker.class.getName(), spec.workerClassName);
        // Two days is 172,800,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(2), spec.initialDelay);
        assertTrue(spec.input.getString("message").startsWith("Il cruciverba del giorno"));
    }

    @Test
    public void noReminderOnceOneHundredDailyCrosswordsAreLoaded() throws Exception {
        // Without locale qualifiers Robolectric runs in English, so the English postfix marks 100
        // daily crosswords as loaded.
        TestSupport.Prefs().edit().putInt("lastDailyIdIndex" + Constant.GetLangPostfix(Constant.Languages.English), 100).commit();
        Robolectric.buildActivity(InitActivity.class).setup();
        // Absence of work can only be checked after a pause, so a fixed sleep gives any request
        // time to be written.
        Thread.sleep(300);
        assertTrue(TestSupport.Work().isEmpty());
    }

    /**
     * Sets the importance Robolectric's ActivityManager reports for this package, foreground or
     * cached, then starts the service and hands it a message whose texts cover Russian, English
     * and French but not Spanish.
     */
    private MyFirebaseMessagingService Receive(boolean foreground, String priority, String coins) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(TestSupport.App().getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(TestSupport.App().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("pushPriority", priority).addData("coinsCount", coins)
                .addData("pushInfo", "Новый кроссворд").addData("pushInfoEn", "A new crossword").addData("pushInfoFr", "Nouvelle grille").build());
        return service;
    }

    private ShadowNotificationManager Notifications() {
        return shadowOf(TestSupport.App().getSystemService(NotificationManager.class));
    }

    @Test
    @Config(qualifiers = "+fr")
    public void aPriorityPushStoresTheGiftAndNotifiesAtOnceInTheUsersLanguage() throws Exception {
        // A push time of now holds back an ordinary push, as the next test shows; priority "2" is
        // expected to notify anyway.
        TestSupport.Prefs().edit().putLong("pushTime", System.currentTimeMillis()).commit();
        Receive(false, "2", "5");
        // Checked before any waiting, so the gift must be stored during onMessageReceived itself.
        assertEquals(5, TestSupport.Prefs().getInt("giftSize", 0));
        TestSupport.WaitFor(() -> Notifications().size() == 1);
        Notification notification = Notifications().getAllNotifications().get(0);
        assertEquals("Mots croisés - jeu de lettres", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nouvelle grille", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        android.graphics.Bitmap logo = notification.getLargeIcon().getBitmap();
        assertEquals(android.graphics.Color.parseColor("#283593"), logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
        assertEquals(InitActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anOrdinaryPushNotifiesOnlyADayAfterTheLastAndRecordsTheTime() throws Exception {
        // An hour is under the one-day gap, so pushTime, the stored gift of 7 (the coin count is
        // "0") and the queue must all stay as they were.
        long hourAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        TestSupport.Prefs().edit().putLong("pushTime", hourAgo).putInt("giftSize", 7).commit();
        Receive(false, "1", "0");
        assertEquals(hourAgo, TestSupport.Prefs().getLong("pushTime", 0));
        assertEquals(7, TestSupport.Prefs().getInt("giftSize", 0));
        assertTrue(TestSupport.Work().isEmpty());

        // Twenty-five hours passes the gap: pushTime must move to within 60 s of now and an
        // English notification appear.
        TestSupport.Prefs().edit().putLong("pushTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit();
        Receive(false, "1", "0");
        assertTrue(System.currentTimeMillis() - TestSupport.Prefs().getLong("pushTime", 0) < 60000);
        TestSupport.WaitFor(() -> Notifications().size() == 1);
        assertEquals("A new crossword", Notifications().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noNotificationInTheForeground() throws Exception {
        // In the foreground the gift of 3 is still stored, but no request is enqueued.
        Receive(true, "2", "3");
        assertEquals(3, TestSupport.Prefs().getInt("giftSize", 0));
        Thread.sleep(300);
        assertTrue(TestSupport.Work().isEmpty());
    }

    @Test
    @Config(qualifiers = "+es")
    public void aPushWithNoTextInTheLanguagePostsNothing() throws Exception {
        Receive(false, "2", "0");
        // With no Spanish text, the test waits until the request has run to SUCCEEDED and then
        // expects it to have posted nothing.
        TestSupport.WaitFor(() -> !TestSupport.Work().isEmpty() && TestSupport.Work().get(0).state == WorkInfo.State.SUCCEEDED);
        assertEquals(0, Notifications().size());
        assertNotEquals(null, TestSupport.Work().get(0));
    }
}
