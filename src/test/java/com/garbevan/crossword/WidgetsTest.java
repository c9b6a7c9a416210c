/*
 * Robolectric tests, with native graphics so text is really measured and bitmaps really drawn, of
 * the app's custom views: AutoResizeTextView's shrinking, ellipsis and hyphenation,
 * ZoomLinearLayout's pinch, pan, tap and swipe reports, the two square layouts,
 * AdvanceCanvasView's pictures and locker, and the sound pool behind Constant.playSound. Layout
 * puts each view in a fresh activity and idles the main looper, so measuring and layout have run
 * before any check. Gestures are written as float arrays by At, turned into timed MotionEvents by
 * Gesture and Touch, and sent through dispatchTouchEvent as a finger's would be.
 */
package com.garbevan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Text is measured and pictures are drawn for real only in Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * Long enough that the first shrink case expects it not to fit a 400 by 200 box at 60 px.
     */
    private static final String LONG_TEXT = "The crossword of the day is waiting for you, spend time with the benefit of the mind!";

    /**
     * Starts both the text size and the view's sourceTextSize field at 60 px; the later shrink
     * cases leave that field alone.
     */
    private static AutoResizeTextView TextView(String text, int width, int height) {
        AutoResizeTextView view = new AutoResizeTextView(TestSupport.App());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.sourceTextSize = 60;
        view.setText(text);
        Layout(view, width, height);
        return view;
    }

    /**
     * Lays the view out at that size in a screen of its own.
     */
    private static void Layout(View view, int width, int height) {
        // A view is attached once; a second call only changes its layout params, so the
        // hyphenation test can lay out the same view and text again at a new size.
        if (view.getParent() == null) {
            FrameLayout screen = new FrameLayout(TestSupport.App());
            // Making the screen the content of a set-up activity attaches the view to a window,
            // which measuring and layout need.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
            screen.addView(view, new FrameLayout.LayoutParams(width, height));
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
        // Layout runs as a posted traversal, so the looper is idled before the caller reads sizes
        // or text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoResizeTextShrinksToFitButNotBelowTheMinimum() {
        AutoResizeTextView view = TextView(LONG_TEXT, 400, 200);
        float size = view.getTextSize();
        // The size must end below 60 px, and a StaticLayout of the text at that size and 400 px
        // width must be no taller than 200 px.
        assertTrue(size < 60);
        TextPaint paint = new TextPaint(view.getPaint());
        paint.setTextSize(size);
        assertTrue(new StaticLayout(LONG_TEXT, paint, 400, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight() <= 200);

        view = new AutoResizeTextView(TestSupport.App());
        view.setMinTextSize(30);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.setText(LONG_TEXT + " " + LONG_TEXT);
        // Twice the sentence does not fit 280 by 120 even at the minimum, so the size must stop at
        // 30 and the text be cut with "...".
        Layout(view, 280, 120);
        assertEquals(30, view.getTextSize(), 0.01);
        String shown = view.getText().toString();
        assertTrue(shown.endsWith("..."));
        // At the fitted size the cut keeps every character that still leaves room for "...".
        String oneMore = shown.substring(0, shown.length() - 3) + (LONG_TEXT + " " + LONG_TEXT).charAt(shown.length() - 3) + "...";
        // Unlike the check above, these layouts use includepad false and the view's own paint at
        // the fitted 30 px.
        assertTrue(new StaticLayout(shown, view.getPaint(), 280, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getHeight() <= 120);
        assertTrue(new StaticLayout(oneMore, view.getPaint(), 280, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getHeight() > 120);

        view = new AutoResizeTextView(TestSupport.App());
        view.setMinTextSize(30);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.setText("crossword");
        // Even a single word is cut with "..." once the minimum size still leaves it too wide for
        // 20 px.
        Layout(view, 20, 120);
        assertTrue(view.getText().toString().endsWith("..."));

        view = new AutoResizeTextView(TestSupport.App());
        // In single-line mode the text must shrink until the whole sentence fits one line, its
        // width at the final size at most 400.
        view.SetSigleLineAutoResize(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.setText(LONG_TEXT);
        Layout(view, 400, 120);
        assertEquals(1, view.getLineCount());
        assertTrue(Layout.getDesiredWidth(LONG_TEXT, view.getPaint()) <= 400);
    }

    @Test
    public void hyphenationInsertsSoftHyphensOnceAtTheLanguagesPlaces() {
        AutoResizeTextView view = new AutoResizeTextView(TestSupport.App());
        view.SetWithHyphenation(true);
        view.setText("hyphenation");
        Layout(view, 600, 200);
        assertEquals("hy\u00ADphen\u00ADation", view.getText().toString());
        // Laying out again at another size must leave the text as it is, with no second set of
        // soft hyphens (U+00AD).
        Layout(view, 500, 180);
        assertEquals("hy\u00ADphen\u00ADation", view.getText().toString());
    }

    @Test
    @Config(qualifiers = "+ru")
    public void russianPatternsAreReadInTheirOwnCharset() {
        AutoResizeTextView view = new AutoResizeTextView(TestSupport.App());
        view.SetWithHyphenation(true);
        view.setText("кроссворды");
        Layout(view, 600, 200);
        String text = view.getText().toString();
        // Only the presence of a soft hyphen is checked, not where it falls; removing them must
        // give back the word unchanged.
        assertTrue(text.contains("\u00AD"));
        assertEquals("кроссворды", text.replace("\u00AD", ""));
    }

    /**
     * ACTION_DOWN sets it and each later event of the gesture reuses it, since all events of one
     * gesture carry the same down time.
     */
    private long downTime;

    private MotionEvent Touch(int action, long time, float... xy) {
        // Coordinates come in x, y pairs, one per pointer, and pointer ids follow that order, so
        // the second finger has id 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_DOWN)
            downTime = time;
        return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void Gesture(View view, Object... steps) {
        // The first event is 20 ms after the current uptime and each later one 20 ms after the one
        // before.
        long time = SystemClock.uptimeMillis();
        for (Object step : steps) {
            float[] xy = (float[]) step;
            // At stores the action as a float and it is cast back here; 261 and 262 are held
            // exactly.
            int action = (int) xy[0];
            float[] points = new float[xy.length - 1];
            System.arraycopy(xy, 1, points, 0, points.length);
            time += 20;
            view.dispatchTouchEvent(Touch(action, time, points));
        }
    }

    private static float[] At(int action, float... xy) {
        float[] step = new float[xy.length + 1];
        step[0] = action;
        System.arraycopy(xy, 0, step, 1, xy.length);
        return step;
    }

    /**
     * The pointer index sits in the action's upper bits: ACTION_POINTER_DOWN is 5 and 1 shifted by
     * ACTION_POINTER_INDEX_SHIFT (8) is 256, so the second finger going down is 261 and going up
     * is 6 | 256 = 262.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void zoomLinearLayoutZoomsPansAndReportsTapsAndSwipes() {
        ZoomLinearLayout zoom = new ZoomLinearLayout(TestSupport.App());
        View child = new View(TestSupport.App());
        zoom.addView(child, new LinearLayout.LayoutParams(400, 400));
        Layout(zoom, 400, 400);
        List<String> events = new ArrayList<>();
        zoom.addEventListener(new ZoomEndListener() {
            public void handleZoomEndEvent(EventObject event) { events.add("tap"); }
            public void handleSwingLeftEvent(SwingLeftEvent event) { events.add("left"); }
            public void handleSwingRightEvent(SwingRightEvent event) { events.add("right"); }
        });

        // Down and up at one point with no move must report exactly one tap.
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 200, 200), At(MotionEvent.ACTION_UP, 200, 200));
        assertEquals("[tap]", events.toString());
        events.clear();
        // A 300 px drag to the left; only the presence of "left" is asserted, so other events may
        // come with it.
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 350, 200), At(MotionEvent.ACTION_MOVE, 250, 200),
                At(MotionEvent.ACTION_MOVE, 150, 200), At(MotionEvent.ACTION_UP, 50, 200));
        assertTrue(events.contains("left"));
        events.clear();
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 50, 200), At(MotionEvent.ACTION_MOVE, 150, 200),
                At(MotionEvent.ACTION_MOVE, 250, 200), At(MotionEvent.ACTION_UP, 350, 200));
        assertTrue(events.contains("right"));

        // Two fingers 100 px apart spread to 2000 px, a twentyfold pinch, yet the child's scale
        // must end above 1 and no higher than 4.
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 150, 200), At(POINTER_DOWN, 150, 200, 250, 200),
                At(MotionEvent.ACTION_MOVE, 100, 200, 300, 200), At(MotionEvent.ACTION_MOVE, 0, 200, 400, 200),
                At(MotionEvent.ACTION_MOVE, -400, 200, 800, 200), At(MotionEvent.ACTION_MOVE, -800, 200, 1200, 200),
                At(POINTER_UP, -800, 200, 1200, 200), At(MotionEvent.ACTION_UP, -800, 200));
        assertTrue(child.getScaleX() > 1);
        assertTrue(child.getScaleX() <= 4);
        float scale = child.getScaleX();
        // The horizontal pan bound the test expects at that scale: at scale 4 it is (400 - 100) /
        // 2 * 4 = 600, at scale 2 it is (400 - 200) / 2 * 2 = 200.
        float maxDx = (400 - 400 / scale) / 2 * scale;

        events.clear();
        // Dragged 2800 px right while zoomed, the child must stop at that bound, and the drag must
        // count neither as a right swipe nor as a tap.
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 200, 200), At(MotionEvent.ACTION_MOVE, 300, 200),
                At(MotionEvent.ACTION_MOVE, 2000, 200), At(MotionEvent.ACTION_UP, 3000, 200));
        assertEquals(maxDx, child.getTranslationX(), 0.01);
        assertFalse(events.contains("right"));
        assertFalse(events.contains("tap"));
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 200, 200), At(MotionEvent.ACTION_UP, 200, 200));
        assertEquals("[tap]", events.toString());

        zoom.removeEventListener();
        // With the listener removed the tap adds nothing, so the list still holds only the earlier
        // tap.
        Gesture(zoom, At(MotionEvent.ACTION_DOWN, 200, 200), At(MotionEvent.ACTION_UP, 200, 200));
        assertEquals("[tap]", events.toString());
    }

    @Test
    public void squareLayoutsTakeTheSmallerSide() {
        SquareLayout square = new SquareLayout(TestSupport.App());
        // Both end as squares of the smaller side: 1080 of 1080 by 1500, and 1000 of 1920 by 1000.
        Layout(square, 1080, 1500);
        assertEquals(1080, square.getMeasuredWidth());
        assertEquals(1080, square.getMeasuredHeight());
        SquareLayoutHorisontal horizontal = new SquareLayoutHorisontal(TestSupport.App());
        Layout(horizontal, 1920, 1000);
        assertEquals(1000, horizontal.getMeasuredWidth());
        assertEquals(1000, horizontal.getMeasuredHeight());
    }

    private static Bitmap Draw(AdvanceCanvasView view) {
        Bitmap out = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void advanceCanvasViewDrawsTheOpenedLayersOrTheLocker() {
        AdvanceCanvasView view = new AdvanceCanvasView(TestSupport.App());
        Layout(view, 64, 64);
        String postfix = Constant.GetLangPostfix(Constant.Languages.English);
        // Stores 2 as the opened count of picture 0 in English before the canvas is built, then
        // samples fixed points of a 64 by 64 drawing for their expected colors.
        TestSupport.Prefs().edit().putInt("pictureOpened0" + postfix, 2).commit();
        view.UpdateCanvasToPicture(TestSupport.App(), 0, Constant.Languages.English, false);
        Bitmap drawn = Draw(view);
        assertEquals(Color.parseColor("#8D6E63"), drawn.getPixel(6, 6));
        assertEquals(Color.parseColor("#43A047"), drawn.getPixel(36, 36));
        assertEquals(Color.parseColor("#B3E5FC"), drawn.getPixel(46, 46));

        // With 9 opened and the last argument true, the point at (46, 46) must change color and
        // (2, 60) must be white.
        TestSupport.Prefs().edit().putInt("pictureOpened0" + postfix, 9).commit();
        view.UpdateCanvasToPicture(TestSupport.App(), 0, Constant.Languages.English, true);
        drawn = Draw(view);
        assertEquals(Color.parseColor("#E53935"), drawn.getPixel(46, 46));
        assertEquals(Color.WHITE, drawn.getPixel(2, 60));

        // The locker replaces the picture: gray at (30, 40), and (6, 6), colored before, now
        // transparent.
        view.DrawLocker();
        drawn = Draw(view);
        assertEquals(Color.parseColor("#616161"), drawn.getPixel(30, 40));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(6, 6));
    }

    @Test
    public void theSoundPoolLoadsOnceAndPlaysEachNameOrTheClick() {
        // Clearing the static pool makes the first playSound create it, and that same object is
        // then checked for every later call.
        CustomSoundPool.soundPool = null;
        Constant.playSound(TestSupport.App(), "finish");
        android.media.SoundPool pool = CustomSoundPool.soundPool;
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.finish));
        Constant.playSound(TestSupport.App(), "letter_back");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.letter_back));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.button_click));
        // A name with no sound of its own must play the button click instead.
        Constant.playSound(TestSupport.App(), "no such sound");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button_click));
        // Initializing again must keep the existing pool rather than build another.
        CustomSoundPool.InitSound(TestSupport.App());
        assertSame(pool, CustomSoundPool.soundPool);
    }
}
