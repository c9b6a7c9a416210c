package com.garbevan.crossword;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;

import com.vk.api.sdk.VK;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

/**
 * Application singleton. instance is set only in onCreate, so getInstance() and getContext()
 * return null until onCreate runs.
 */
public class App extends Application implements Configuration.Provider {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void unloadBackground(View view) {
        if(view != null) {
            Constant.setBack(this, view, null);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate and before any class from a secondary
        // dex is loaded.
        MultiDex.install(this);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // The channel id comes from a resource. On API 26+, creating a channel whose id
            // already exists does not add a second one, so this can run on every start.
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK setup below, so code run during that setup can already reach
        // getContext().
        instance = this;
        InitYandexMetrica();

        createNotificationChannel();

        VK.initialize(this);

        // No start-up provider runs the Facebook SDK's set-up first, so it runs here.
        FacebookSdk.sdkInitialize(getApplicationContext());

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "proximasemibold.ttf");
    }

    /**
     * WorkManager starts on demand with this configuration instead of through its start-up
     * provider. The app runs in its package's process, which hosts may leave unnamed.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    private void InitYandexMetrica() {
        // Creating an extended library configuration.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity.
        AppMetrica.enableActivityAutoTracking(this);
    }
}
