/*
 * Robolectric tests of the collection screen: lines per collection, the open button spending
 * available items, the reward for a line's fifth item, tap throttling, the first-visit message and
 * the way back to the menu. Progress is seeded in SharedPreferences under the same
 * prefix-plus-postfix keys that Constant reads. Open waits until the panel holds one line per
 * collection, since the lines are added after setup. Item maps a flat item index to its line and
 * slot, then reads the drawable's resource name.
 */
package com.garbevan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /**
     * Resolves to "_english"; the tests run in an English locale unless a qualifier such as +ru
     * changes it.
     */
    private static final String POSTFIX = Constant.GetLangPostfix(Constant.Languages.English);

    @Before
    public void setUp() throws Exception {
        TestSupport.PrepareDatabase();
    }

    private static void Progress(int opened, int available) {
        // commit writes synchronously, so the activity created next reads these counts.
        TestSupport.Prefs().edit().putInt("collectionOpened" + POSTFIX, opened).putInt("collectionAvailable" + POSTFIX, available).commit();
    }

    private static ActivityCollection Open() throws Exception {
        ActivityCollection screen = Robolectric.buildActivity(ActivityCollection.class).setup().get();
        LinearLayout panel = screen.findViewById(R.id.collection_scroll_panel);
        // Lines are added after the activity is set up, so this waits for one line per collection.
        TestSupport.WaitFor(() -> panel.getChildCount() == Constant.collectionFileNames.length);
        return screen;
    }

    private static String Item(ActivityCollection screen, int index) {
        View line = ((LinearLayout) screen.findViewById(R.id.collection_scroll_panel)).getChildAt(index / 5);
        int[] ids = {R.id.collectionId1, R.id.collectionId2, R.id.collectionId3, R.id.collectionId4, R.id.collectionId5};
        ImageView image = line.findViewById(ids[index % 5]);
        return screen.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String Text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void Tap(ActivityCollection screen) {
        screen.findViewById(R.id.collection_open_btn).performClick();
    }

    private static int Opened() {
        return TestSupport.Prefs().getInt("collectionOpened" + POSTFIX, 0);
    }

    private static int Available() {
        return TestSupport.Prefs().getInt("collectionAvailable" + POSTFIX, 0);
    }

    @Test
    @Config(qualifiers = "+ru")
    public void eachLineShowsItsNameItsOpenedItemsAndShadowsForTheRest() throws Exception {
        // Russian progress lives under "_russian" keys, apart from the English keys the other
        // tests use.
        String postfix = Constant.GetLangPostfix(Constant.Languages.Russian);
        TestSupport.Prefs().edit().putInt("collectionOpened" + postfix, 3).putInt("collectionAvailable" + postfix, 2)
                .putInt("diamonds" + postfix, 40).commit();
        ActivityCollection screen = Open();
        LinearLayout panel = screen.findViewById(R.id.collection_scroll_panel);
        assertEquals("Фрукты", Text(panel.getChildAt(0), R.id.collection_text));
        assertEquals("Космос", Text(panel.getChildAt(2), R.id.collection_text));
        // With 3 opened, indexes 0 to 2 are shown and later ones are shadows, including index 5,
        // the first item of the second line.
        assertEquals("collection_fruits3", Item(screen, 2));
        assertEquals("collection_fruits4_shadow", Item(screen, 3));
        assertEquals("collection_sea1_shadow", Item(screen, 5));
        assertEquals("40", Text(screen.getWindow().getDecorView(), R.id.collection_diamonds_text));
        assertEquals("Доступно предметов: 2", Text(screen.getWindow().getDecorView(), R.id.collection_bottom_info));
    }

    @Test
    public void theOpenButtonOpensTheNextItemUntilNoneIsAvailable() throws Exception {
        // One opened and one available: the tap opens index 1 and leaves nothing available.
        Progress(1, 1);
        ActivityCollection screen = Open();
        assertTrue(screen.findViewById(R.id.collection_open_btn).isEnabled());
        Tap(screen);
        assertEquals("collection_fruits2", Item(screen, 1));
        assertEquals(2, Opened());
        assertEquals(0, Available());
        assertFalse(screen.findViewById(R.id.collection_open_btn).isEnabled());
        assertEquals("No items available", Text(screen.getWindow().getDecorView(), R.id.collection_bottom_info));

        // Idling a second passes the half-second tap window, so the next tap is refused by the
        // empty count rather than by timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Tap(screen);
        assertEquals(2, Opened());
        assertEquals(0, Available());
        assertEquals("collection_fruits3_shadow", Item(screen, 2));
    }

    @Test
    public void aResumeWhileTheLinesAreBuiltLeavesOneSetOfLinesAndTapsOpenTheShownOnes() throws Exception {
        Progress(0, 1);
        // The gate holds both resumes' rebuilds in AsyncTask's serial queue until both are queued.
        CountDownLatch gate = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time in order, so this blocker holds back every
        // rebuild queued after it.
        AsyncTask.execute(() -> { try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { } });
        ActivityController<ActivityCollection> controller = Robolectric.buildActivity(ActivityCollection.class).setup();
        // The pause and resume queue a second rebuild while the first is still held.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        CompletableFuture<Void> built = new CompletableFuture<>();
        // Queued behind both rebuilds, this completes only after they have run; the idle below
        // then applies their main-thread work.
        AsyncTask.execute(() -> built.complete(null));
        built.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityCollection screen = controller.get();
        // Exactly one line per collection, not two sets.
        assertEquals(Constant.collectionFileNames.length, ((LinearLayout) screen.findViewById(R.id.collection_scroll_panel)).getChildCount());
        Tap(screen);
        // The tap must open the item in the lines now shown.
        assertEquals("collection_fruits1", Item(screen, 0));
    }

    @Test
    public void theFifthItemOfALineGivesThirtyDiamondsOnce() throws Exception {
        // Four opened and two available: the tap opens index 4, the last item of the first line.
        Progress(4, 2);
        ActivityCollection screen = Open();
        Tap(screen);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog reward = ShadowDialog.getLatestDialog();
        // The reward dialog appears only after a delay, so the latest dialog before idling is a
        // different one.
        assertNotSame(before, reward);
        assertTrue(reward.isShowing());
        assertTrue(Text(reward.getWindow().getDecorView(), R.id.collectionRewardText).contains("Fruits"));
        assertEquals("+30", Text(reward.getWindow().getDecorView(), R.id.collectionRewardCount));
        assertEquals(30, TestSupport.Prefs().getInt("diamonds" + POSTFIX, 0));

        // Taking closes the dialog and does not add the diamonds a second time.
        reward.findViewById(R.id.collectionRewardTakeBtn).performClick();
        assertFalse(reward.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("30", Text(screen.getWindow().getDecorView(), R.id.collection_diamonds_text));
        assertEquals(30, TestSupport.Prefs().getInt("diamonds" + POSTFIX, 0));

        // This tap opens index 5, the start of the next line, so no new reward shows and the count
        // stays 30.
        Tap(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(reward, ShadowDialog.getLatestDialog());
        assertEquals(30, TestSupport.Prefs().getInt("diamonds" + POSTFIX, 0));
    }

    @Test
    public void aSecondTapWithinHalfASecondOrDuringTheFadeOpensNothing() throws Exception {
        ActivityCollection screen = Open();
        // Nothing is available yet, so this tap opens nothing.
        Tap(screen);
        Progress(0, 2);
        // Still within half a second of the previous tap, so it is refused although two items are
        // available.
        Tap(screen);
        assertEquals(0, Opened());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Tap(screen);
        assertEquals(1, Opened());
        // Calling UnlockItem directly during the fade of the item just opened changes nothing.
        screen.UnlockItem(new View(screen));
        assertEquals(1, Opened());
        assertEquals(1, Available());
    }

    @Test
    public void theInfoMessageShowsOnTheFirstVisitOnly() throws Exception {
        Open();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(shadowOf((android.app.AlertDialog) first).getMessage().toString().startsWith("Open collection items"));
        // The first-start flag is now false, so a new screen shows no new dialog.
        Open();
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAndTheBackControlReturnToTheMenu() throws Exception {
        ActivityCollection screen = Open();
        // Back starts StartActivity and finishes this screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = Open();
        LinearLayout header = screen.findViewById(R.id.picture_header_linear);
        // The header's first child is the back control and does the same.
        assertTrue(header.getChildAt(0).performClick());
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
