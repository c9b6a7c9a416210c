/*
 * Drives the start menu and the game screen under Robolectric against a local GameServer. It
 * checks the localized button labels, player registration over the network, and which screen each
 * button or back press opens and with which extras. Each test gets a fresh server whose link goes
 * into Constant.ServerLink, and the server is stopped afterwards.
 */
package com.garbevan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * A new server for each test, so the first player registered in a test gets id 1.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.PrepareDatabase();
        server = new GameServer();
        // Set before any activity is built so that its requests reach this test's server.
        Constant.ServerLink = server.getLink();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails with a ClassCastException if the view with this id is not a TextView.
     */
    private static String Text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "+es")
    public void theMenuShowsItsButtonsAndRegistersANewPlayer() throws Exception {
        StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Jugar", Text(menu, R.id.start_play));
        assertEquals("Colección", Text(menu, R.id.start_collection));
        assertEquals("Clasificación", Text(menu, R.id.start_rating));
        // Registration runs in the background, so this polls until the saved id moves off 0, its
        // value before registration.
        TestSupport.WaitFor(() -> Constant.GetUserId(menu) != 0);
        assertEquals(1, Constant.GetUserId(menu));
        assertFalse(Constant.GetPassword(menu).isEmpty());
    }

    @Test
    public void offlineTheRegistrationWaitsForALaterStart() throws Exception {
        ConnectivityManager connectivity = TestSupport.App().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the device look offline to the menu.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Sleeping and then draining the main looper gives any attempt time to finish, so the 0
        // that follows means nothing was saved, not merely nothing yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Constant.GetUserId(TestSupport.App()));

        // With the earlier network restored, a second start must register, which shows that an
        // offline start does not prevent a later registration.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.WaitFor(() -> Constant.GetUserId(TestSupport.App()) != 0);
    }

    @Test
    public void theButtonsOpenTheGameTheCollectionAndTheRatingAndBackLeaves() {
        StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Play opens game 1 of type main and finishes the menu.
        menu.findViewById(R.id.start_play).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("gameId", 0));
        assertEquals("main", game.getStringExtra("type"));
        assertTrue(menu.isFinishing());

        // A fresh menu for each button keeps one click's started intent from mixing with the next.
        menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        menu.findViewById(R.id.start_collection).performClick();
        assertEquals(ActivityCollection.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        menu.findViewById(R.id.start_rating).performClick();
        Intent rating = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityRating.class.getName(), rating.getComponent().getClassName());
        // fromStart true tells the rating screen that it came from the menu; back then leads to
        // the menu.
        assertTrue(rating.getBooleanExtra("fromStart", false));

        menu = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back finishes the menu and starts no other screen.
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(menu.isFinishing());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "+fr")
    public void theGameScreenListsTheCluesAndLeadsToItsRatingOrBack() {
        // The game reads its scheme from the gameId and type extras, here video scheme 1 in
        // French.
        Intent intent = new Intent(TestSupport.App(), GameActivity.class).putExtra("gameId", 1).putExtra("type", "video");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        LinearLayout clues = game.findViewById(R.id.game_scroll_panel);
        // One view per clue, three for this scheme, each written as number, clue and answer length
        // in brackets.
        assertEquals(3, clues.getChildCount());
        assertEquals("1. ALIMENT FAIT DE FARINE (4)", ((TextView) clues.getChildAt(0)).getText().toString());
        assertEquals("Mots croisés 1", Text(game, R.id.game_title));

        // The rating button passes fromStart false with the game's id and type, so the rating
        // screen can return to this game.
        game.findViewById(R.id.game_rating_btn).performClick();
        Intent rating = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityRating.class.getName(), rating.getComponent().getClassName());
        assertFalse(rating.getBooleanExtra("fromStart", true));
        assertEquals(1, rating.getIntExtra("gameId", 0));
        assertEquals("video", rating.getStringExtra("type"));

        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        game.getOnBackPressedDispatcher().onBackPressed();
        // Back from a game leads to the menu.
        assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
