package com.garbevan.crossword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The README's start command (mvn -B -q test -Dtest=StartMain): the host's part of a start. It runs
 * the app from its launcher with the server stand-in on a free loopback port, lets the splash
 * finish and prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        Constant.ServerLink = server.getLink();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = null;
            for (int waited = 0; next == null && waited < 20000; waited += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            Activity menu = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Main menu (" + menu.getClass().getSimpleName() + "):");
            PrintTexts(menu.getWindow().getDecorView());
            // The menu registers a new player; the server stays up until it has answered.
            for (int waited = 0; Constant.GetUserId(menu) == 0 && waited < 10000; waited += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
    }

    private static void PrintTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                PrintTexts(((ViewGroup) view).getChildAt(i));
    }
}
