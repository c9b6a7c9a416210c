/*
 * Exercises the rating screen against a local GameServer. setUp seeds the server with three
 * English players: Anna, a player with an empty name, and the device's own player Me. Me's id and
 * password go into preferences together with local values for answered count, average time and
 * diamonds. The helpers post JSON straight to the server, open the screen and wait for its rows,
 * and flatten the rows into strings for compact comparison. The tests cover the three tabs,
 * missing ratings, server and network failures, renaming, account linking per language, avatar
 * caching and the back target.
 */
package com.garbevan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private GameServer server;
    /**
     * Kept because later direct requests to the server need a registered player's id and password.
     */
    private JsonObject anna;

    @Before
    public void setUp() throws Exception {
        TestSupport.PrepareDatabase();
        server = new GameServer();
        Constant.ServerLink = server.getLink();
        // Arguments are count, time in seconds and diamonds: Anna has 50, 200 and 10.
        anna = Player("Anna", "english", 50, 200, 10);
        // The empty name is listed as "Player 2" in the expected rows.
        Player("", "english", 5, 0, 100);
        JsonObject me = Player("Me", "english", 0, 0, 0);
        // On the server Me has 0 for everything, while the local values are 20 answered, 125999 ms
        // and 40 diamonds; the screen shows the local values in Me's own row.
        TestSupport.Prefs().edit().putInt("userId", me.get("user_id").getAsInt()).putString("password", me.get("password").getAsString())
                .putString("userName_english", "Me").putBoolean("firstStartRating", false)
                .putInt("ratingAnswered_english", 20).putLong("averageTime_english", 125999).putInt("diamonds_english", 40).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Posts the body as UTF-8 JSON and parses the reply; an HTTP error status makes getInputStream
     * throw, which fails the test.
     */
    private JsonObject Post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getLink() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /**
     * Registers a player, then reuses the reply, with its id and password, as the body for setting
     * the name and for saving the stats. Both later requests therefore carry that player's
     * credentials.
     */
    private JsonObject Player(String name, String language, int scanwords, int time, int diamonds) throws Exception {
        JsonObject player = Post("/crosswordregister/", new JsonObject());
        player.remove("status");
        player.addProperty("language", language);
        player.addProperty("name", name);
        player.addProperty("rating_scanword", scanwords);
        player.addProperty("time", time);
        player.addProperty("diamonds", diamonds);
        Post("/crosswordusername/", player);
        Post("/saveinfocrossword/", player);
        return player;
    }

    /**
     * Rows load in the background, so this waits until the list has at least one child before
     * returning.
     */
    private static ActivityRating Open(Intent intent) throws Exception {
        ActivityRating screen = Robolectric.buildActivity(ActivityRating.class, intent).setup().get();
        LinearLayout rows = screen.findViewById(R.id.rating_scroll_panel);
        TestSupport.WaitFor(() -> rows.getChildCount() > 0);
        return screen;
    }

    private static ActivityRating Open() throws Exception {
        // fromStart true makes back lead to the menu.
        return Open(new Intent(TestSupport.App(), ActivityRating.class).putExtra("fromStart", true));
    }

    private static String Text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each listed row as "position name value", an own row marked with "*".
     */
    private static String Rows(ActivityRating screen) {
        LinearLayout rows = screen.findViewById(R.id.rating_scroll_panel);
        StringBuilder text = new StringBuilder();
        // The panel's last child is skipped, so only the children before it are compared.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            View row = rows.getChildAt(i);
            text.append(Text(row, R.id.rating_position_template)).append(' ').append(Text(row, R.id.user_name_rating_template))
                    .append(' ').append(Text(row, R.id.rating_count_template))
                    .append(row.findViewById(R.id.user_name_rating_template).getBackground() != null ? "*" : "").append(';');
        }
        return text.toString();
    }

    /**
     * Reads the fixed panel that shows the own position, name and value apart from the list.
     */
    private static String OwnPanel(ActivityRating screen) {
        View panel = screen.findViewById(R.id.rating_your_rating);
        return Text(panel, R.id.rating_position_template) + " " + Text(panel, R.id.user_name_rating_template) + " " + Text(panel, R.id.rating_count_template);
    }

    @Test
    public void theThreeTabsListTheServersRanking() throws Exception {
        ActivityRating screen = Open();
        // Count tab: Anna has 50, Me has the local 20 rather than the server's 0, and the unnamed
        // player has 5.
        assertEquals("1 Anna 50;2 Me 20*;3 Player 2 5;", Rows(screen));
        assertEquals("2 Me 20", OwnPanel(screen));
        assertEquals("Your place in the rating: 2", Text(screen.getWindow().getDecorView(), R.id.ratingYourPlace));

        screen.findViewById(R.id.rating_page2).performClick();
        // The time tab ranks lower times first. Me's 125999 ms is cut to 125 s and shown as 2:05,
        // ahead of Anna's 200 s shown as 3:20. The unnamed player, with time 0, is left out.
        assertEquals("1 Me 2:05*;2 Anna 3:20;", Rows(screen));
        assertEquals("1 Me 2:05", OwnPanel(screen));

        screen.findViewById(R.id.rating_page3).performClick();
        // The diamonds tab orders 100, 40, 10.
        assertEquals("1 Player 2 100;2 Me 40*;3 Anna 10;", Rows(screen));
        View firstRow = ((LinearLayout) screen.findViewById(R.id.rating_scroll_panel)).getChildAt(0);
        screen.findViewById(R.id.rating_page3).performClick();
        // Tapping the active tab again keeps the same row views, so the list is not rebuilt.
        assertSame(firstRow, ((LinearLayout) screen.findViewById(R.id.rating_scroll_panel)).getChildAt(0));
    }

    @Test
    public void aTabWithNoRatingSaysSo() throws Exception {
        // Zero average time and zero diamonds count as no rating on those two tabs.
        TestSupport.Prefs().edit().putLong("averageTime_english", 0).putInt("diamonds_english", 0).commit();
        ActivityRating screen = Open();
        screen.findViewById(R.id.rating_page2).performClick();
        // Without a rating, the own panel's first child is a message instead of a row, and the
        // place line reads not ranked.
        assertEquals("You have no rating yet", ((TextView) ((LinearLayout) screen.findViewById(R.id.rating_your_rating)).getChildAt(0)).getText().toString());
        assertEquals("You are not ranked yet", Text(screen.getWindow().getDecorView(), R.id.ratingYourPlace));
        screen.findViewById(R.id.rating_page3).performClick();
        assertEquals("You have no diamonds yet", ((TextView) ((LinearLayout) screen.findViewById(R.id.rating_your_rating)).getChildAt(0)).getText().toString());
    }

    @Test
    public void anUnreachableServerShowsTheConnectionError() throws Exception {
        // With the server already stopped, the screen's request cannot connect, and the failure is
        // shown in an alert.
        server.stop();
        Robolectric.buildActivity(ActivityRating.class).setup();
        TestSupport.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Could not connect to the server".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void offlineTheScreenSaysSoAndSendsNothing() throws Exception {
        // With no active network the screen shows an alert and builds no rows.
        shadowOf(TestSupport.App().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityRating screen = Robolectric.buildActivity(ActivityRating.class).setup().get();
        TestSupport.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.rating_scroll_panel)).getChildCount());
        // A direct query confirms nothing was sent: Me is still third with level 0, the value
        // posted in setUp, not the local 20.
        JsonObject ratings = Post("/crosswordratings/", anna);
        assertEquals(3, ratings.getAsJsonArray("user_places_scanword").size());
        assertEquals(0, ratings.getAsJsonArray("user_places_scanword").get(2).getAsJsonObject().get("level").getAsInt());
    }

    /**
     * Tapping the name entry opens a second dialog, so getLatestDialog is read again before the
     * new name is typed and saved.
     */
    private static void ChangeName(ActivityRating screen, String name) {
        screen.ShowSettingsDialog(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_settings_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newname_name_edit)).setText(name);
        dialog.findViewById(R.id.newname_save).performClick();
    }

    @Test
    public void anAcceptedNameReplacesTheOldOne() throws Exception {
        ActivityRating screen = Open();
        ChangeName(screen, "Neo");
        TestSupport.WaitFor(() -> "Name changed".equals(ShadowToast.getTextOfLatestToast()));
        // The accepted name is stored per language and shows in Me's row on both the count tab and
        // the diamonds tab.
        assertEquals("Neo", Constant.GetUserName(screen, Constant.Languages.English));
        assertEquals("1 Anna 50;2 Neo 20*;3 Player 2 5;", Rows(screen));
        screen.findViewById(R.id.rating_page3).performClick();
        assertEquals("1 Player 2 100;2 Neo 40*;3 Anna 10;", Rows(screen));
    }

    @Test
    public void aRefusedNameShowsTheServersMessage() throws Exception {
        ActivityRating screen = Open();
        // The server refuses a blank name; its message appears in an alert and the stored name
        // stays.
        ChangeName(screen, " ");
        TestSupport.WaitFor(() -> "The name must not be empty".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("Me", Constant.GetUserName(screen, Constant.Languages.English));
    }

    /**
     * The settings dialog is reopened each time so the button label reflects the current link
     * state.
     */
    private static TextView LinkButton(ActivityRating screen) {
        screen.ShowSettingsDialog(null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_settings_vkconnect);
    }

    @Test
    public void outsideRussianTheLinkButtonStartsFacebooksLoginOrLogsOut() throws Exception {
        ActivityRating screen = Open();
        TextView link = LinkButton(screen);
        assertEquals("Connect Facebook", link.getText().toString());
        // Taps within 2 s of the device's start count as repeats; a device has been up longer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        link.performClick();
        // Outside Russian, the button starts the social login activity and expects a result.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

        // Marks the account as linked both on the server and locally, so the reopened screen shows
        // the unlink label.
        Post("/crosswordsocial/", Credentials("http://localhost/me.png"));
        Constant.SaveAvatar(screen, "http://localhost/me.png");
        screen = Open();
        screen.findViewById(R.id.rating_page3).performClick();
        link = LinkButton(screen);
        assertEquals("Disconnect Facebook", link.getText().toString());
        // Unlinking clears the saved avatar at once, then tells the server and shows a toast when
        // it answers.
        link.performClick();
        assertEquals("", Constant.GetAvatar(screen));
        TestSupport.WaitFor(() -> "Account unlinked".equals(ShadowToast.getTextOfLatestToast()));
        // On the diamonds tab Me is second; after unlinking the row keeps its name and falls back
        // to the default avatar.
        View ownRow = ((LinearLayout) screen.findViewById(R.id.rating_scroll_panel)).getChildAt(1);
        assertEquals("Me", Text(ownRow, R.id.user_name_rating_template));
        assertEquals(R.drawable.default_avatar_for_ratings, shadowOf(((ImageView) ownRow.findViewById(R.id.rating_template_avatar)).getDrawable()).getCreatedFromResId());
        JsonObject ratings = Post("/crosswordratings/", anna);
        // The server dropped the photo as well: Me is second on its count list, with an empty
        // photo.
        assertEquals("", ratings.getAsJsonArray("user_places_scanword").get(1).getAsJsonObject().get("photo").getAsString());
    }

    /**
     * Reads the stored credentials, so it only works after setUp has saved them.
     */
    private static JsonObject Credentials(String photo) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", Constant.GetUserId(TestSupport.App()));
        info.addProperty("password", Constant.GetPassword(TestSupport.App()));
        info.addProperty("photo", photo);
        return info;
    }

    @Test
    @Config(qualifiers = "+ru")
    public void inRussianTheLinkButtonGoesThroughVk() throws Exception {
        // In Russian, with no VK id stored, a tap starts no activity and stores no id.
        ActivityRating screen = Robolectric.buildActivity(ActivityRating.class).setup().get();
        TextView link = LinkButton(screen);
        assertEquals("Подключить ВКонтакте", link.getText().toString());
        link.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, Constant.GetVkId(screen));

        // A stored id switches the label to disconnect; tapping clears the id and shows a toast
        // after the server answers.
        Constant.SaveVkId(screen, 77);
        link = LinkButton(screen);
        assertEquals("Отключить ВКонтакте", link.getText().toString());
        link.performClick();
        assertEquals(0, Constant.GetVkId(screen));
        TestSupport.WaitFor(() -> "Аккаунт отвязан".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avatarsShowAStubUntilLoadedAndLoadOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Serves the logo resource as the avatar from a loopback server on a free port, counting
        // every request.
        byte[] png = TestSupport.App().getResources().openRawResource(R.drawable.logo).readAllBytes();
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            String url = "http://localhost:" + images.getAddress().getPort() + "/avatar.png";
            ImageView first = new ImageView(TestSupport.App());
            // DisplayImage shows the stub resource at once and loads the real image in the
            // background.
            new ImageLoader(TestSupport.App()).DisplayImage(url, R.drawable.progress, first);
            assertEquals(R.drawable.progress, shadowOf(first.getDrawable()).getCreatedFromResId());
            TestSupport.WaitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.progress);
            ImageView second = new ImageView(TestSupport.App());
            // A separate loader instance gets the same Bitmap, and the request count stays at 1,
            // so the cache is shared between loader instances.
            new ImageLoader(TestSupport.App()).DisplayImage(url, R.drawable.progress, second);
            assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
            assertEquals(1, requests.get());
        } finally {
            // stop(0) shuts the image server down without waiting for open exchanges.
            images.stop(0);
        }
    }

    @Test
    public void backReturnsToTheMenuOrToTheGameItCameFrom() throws Exception {
        ActivityRating screen = Open();
        // Opened from the menu, back goes to the menu.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = Open(new Intent(TestSupport.App(), ActivityRating.class).putExtra("fromStart", false).putExtra("gameId", 2).putExtra("type", "daily"));
        // Opened from a game, the return action reopens game 2 of type daily with the same extras
        // and finishes the rating screen.
        screen.LoadStartActivity(null);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("gameId", 0));
        assertEquals("daily", game.getStringExtra("type"));
        assertTrue(screen.isFinishing());
    }
}
