/*
 * Shows the player's collection: lines of five item pictures, with a button that spends one
 * "available" item to open the next closed picture in order. Progress per language is read and
 * written through Constant, keyed by a language postfix; the opened count decides which pictures
 * show their normal or "_shadow" drawable. On each resume, RebuildScroll inflates the lines off
 * the UI thread and posts them, with their images, into bottomImages. UnlockItem then opens the
 * item at index openedCount, fades it in, and on finishing a whole line grants rewardSize diamonds
 * through a dialog. The inProgress flag blocks taps, back navigation and leaving while an
 * animation or exit is under way.
 */
package com.garbevan.crossword;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityCollection extends AppCompatActivity {

    //REGION FIELDS
    Boolean inProgress = false;
    /**
     * Diamonds granted each time all five items of a line are open.
     */
    final int rewardSize = 30;
    /**
     * Item images in global index order (line * 5 + position in line), so index k is item k of the
     * collection; UnlockItem reads it by openedCount.
     */
    ArrayList<ImageView> bottomImages = new ArrayList<>();
    /**
     * Last tap time per tapped view, used to drop repeated taps; weak keys let views removed by
     * RebuildScroll fall out of the map.
     */
    private final Map<View, Long> lastClickMap = new WeakHashMap<>();
    //ENDREGION FIELDS

    //REGION MAIN EVENTS
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the inflated views pick up
        // the dark or light style.
        if(Constant.IsDarkMode(this)){
            setTheme(R.style.CustomThemeDark);
        } else{
            setTheme(R.style.CustomTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // Status bar sizing is set up before the immersive flags are applied to the decor view.
        PrepareStatusBar();

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(Constant.immersiveUiFlags);
        AddBackClickCallback();
        // Must run before PrepareInterface and before any dialog, because Constant.startDensity
        // and dialogPadding are set here only once per process.
        TakeDensity();
        Appodeal.hide(this, 4);
        Appodeal.hide(this, 8);

        Constant.Languages lang = Constant.GetLanguage(this);
        PrepareInterface(lang);

        // The info message is shown only when Constant reports this is the first start of the
        // collection screen.
        if (Constant.IsFirstStartCollectionActivity(this)) {
            Constant.ShowInfoMessage(this, GetLocale(lang, "collection_info"));
        }
    }

    //#RegionEdgeToEdge
    private void PrepareStatusBar() {
        // From API 35 the status bar background view is resized to the top safe inset of the
        // display cutout each time insets arrive; with no cutout its height becomes 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            final View statusView = findViewById(R.id.status_bar_background);
            final View mainContainer = findViewById(R.id.picture_head);
            if(mainContainer != null && statusView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(mainContainer, (v, insets) -> {
                    if(insets != null) {
                        int statusBarHeight = 0;

                        DisplayCutoutCompat cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            statusBarHeight = cutout.getSafeInsetTop();
                        }

                        if (statusView != null) {
                            ViewGroup.LayoutParams params = statusView.getLayoutParams();
                            if (params != null) {
                                params.height = statusBarHeight;
                                statusView.setLayoutParams(params);
                            }
                        }
                    }
                    // Insets are returned unconsumed so other views still receive them.
                    return insets;
                });
            }
        }
    }

    /**
     * Looks up a localized string by key for the given language, using the application context.
     */
    private String GetLocale(Constant.Languages language, String key){
        return Constant.GetLocalization(getApplicationContext(), key, language);
    }

    public void UnlockItem(View view){
        // Taps on the same view less than 500 ms apart are ignored: a tap at 1000 ms records it, a
        // tap at 1300 ms returns here, and a tap at 1600 ms goes through.
        Long lastClick = lastClickMap.get(view);
        long now = SystemClock.uptimeMillis();
        if (lastClick != null && now - lastClick < 500) { // 500 мс
            return; // игнорируем
        }
        lastClickMap.put(view, now);

        // Set during the fade-in in ItemOpenAnimation and while leaving the screen, so a second
        // open cannot start over a running one.
        if(inProgress)
            return;

        Constant.playSound(this, "button_click");

        Constant.Languages lang = Constant.GetLanguage(this);
        String postfix = Constant.GetLangPostfix(lang);
        int openedCount = Constant.GetCollectionOpenedCount(this, postfix);
        int availableCount = Constant.GetCollectionAvailableCount(this, postfix);
        // Nothing to spend: the button is normally disabled in this state by UpdateOpenBtn.
        if(availableCount <= 0)
            return;
        // Every line holds five items, so this is the total number of items; once all are open
        // there is nothing left to unlock.
        if(openedCount >= Constant.collectionFileNames.length * 5)
            return;
        if(bottomImages == null)
            return;
        // bottomImages is filled line by line on the UI thread as RebuildScroll adds the lines, so
        // taps before the matching item exists are ignored. Because items open in order, index
        // openedCount is always the next closed item.
        if(bottomImages.size() <= openedCount){
            return;
        }

        final ImageView img = bottomImages.get(openedCount);
        // The scroll is posted, so it runs after this method has updated the counts and started
        // the animation.
        scrollToView(img);

        // The opened count is raised before the animation, so when the animation ends
        // isFullLineOpened already sees this item as open.
        Constant.AddCollectionOpenedCount(this, postfix);
        Constant.DecreaseAvailableItemCount(this, postfix);

        // Uses the old openedCount, which is the index of the item being opened.
        ItemOpenAnimation(openedCount, lang);
        UpdateOpenBtn(lang);
    }

    //REGION ITEM OPEN
    private boolean isFullLineOpened(int currentIndex, String postFix){
        // Rounds down to the first index of the item's line, e.g. index 7 gives 5, so indices 5 to
        // 9 are checked.
        int startIndex = currentIndex / 5 * 5;
        int openedCount = Constant.GetCollectionOpenedCount(this, postFix);

        // With openedCount 10 none of 5..9 is a shadow item and the line counts as full; with
        // openedCount 9, index 9 is still a shadow and the check fails.
        List<Integer> indeces = Arrays.asList(new Integer[]{startIndex, startIndex + 1, startIndex + 2, startIndex + 3, startIndex + 4});
        for(int i = 0; i < indeces.size(); i++){
            if(this.isShadowCollectionItem(indeces.get(i), openedCount))
                return false;
        }

        return true;
    }

    /**
     * Swaps the item's image to its open drawable and fades it in over 750 ms; when the fade ends
     * it clears inProgress and checks whether the item completed its line.
     */
    private void ItemOpenAnimation(int currentItemIndex, Constant.Languages lang){
        int lineIndex = currentItemIndex / 5;
        int itemIndexInLine = currentItemIndex - lineIndex * 5;

        String imgResourceName = Constant.collectionFileNames[lineIndex] + (itemIndexInLine + 1);
        int imgResId = getResources().getIdentifier(imgResourceName, "drawable", getPackageName());
        final String postfix = Constant.GetLangPostfix(lang);

        inProgress = true;
        bottomImages.get(currentItemIndex).setImageResource(imgResId);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(750);
        alpha.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                inProgress = false;
                // Runs after the fade, so the reward dialog appears only once the last item of the
                // line is fully shown.
                if(isFullLineOpened(currentItemIndex, postfix)){
                    ShowDiamondDialog(GetCollectionName(lineIndex, lang));
                }
            }
        });
        bottomImages.get(currentItemIndex).startAnimation(alpha);
    }

    /**
     * Adds rewardSize diamonds to the stored count right away, then shows a non-cancelable dialog
     * whose button closes it and animates the diamond label from the old count to the new one.
     */
    private void ShowDiamondDialog(String collectionName){
        Constant.playSound(this, "finish");

        final Constant.Languages lang = Constant.GetLanguage(this);
        final String postfix = Constant.GetLangPostfix(lang);
        // Read before adding the reward so the label can count up from the value the player saw.
        final int oldDiamondCount = Constant.GetDiamondsCount(this, postfix);

        Constant.AddDiamondsCount(this, rewardSize, postfix);
        final Dialog dialogPromo = new Dialog(this, R.style.cust_dialog_promo);
        dialogPromo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only the take button does.
        dialogPromo.setCancelable(false);
        dialogPromo.setContentView(R.layout.dialog_collection_reward);
        final Window window = dialogPromo.getWindow();
        if(window != null) {
            // The window is kept non-focusable while it is shown so it receives the immersive
            // flags first, then made focusable again once it is shown.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);
        }

        LinearLayout linear = dialogPromo.findViewById(R.id.collectionRewardLinear);
        if(linear != null){
            linear.setBackground(Constant.GetShapeForDialog(this));
            linear.setPadding(Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding);
        }
        AutoResizeTextView txtReward = dialogPromo.findViewById(R.id.collectionRewardText);
        if(txtReward != null){
            txtReward.setTextColor(Constant.GetDialogTextColor(this));
            txtReward.setTextSizeFull(35.0f);
            txtReward.setTextAutoSize(GetLocale(lang, "collection_finished_part1") + collectionName
                    + GetLocale(lang, "collection_finished_part2"));
        }
        AutoResizeTextView rewardCount = dialogPromo.findViewById(R.id.collectionRewardCount);
        if(rewardCount != null){
            rewardCount.setTextColor(Constant.GetDialogTextColor(this));
            rewardCount.setTextSizeFull(35.0f);
            rewardCount.setTextAutoSize("+" + rewardSize);
        }
        AutoResizeTextView takeBtn = dialogPromo.findViewById(R.id.collectionRewardTakeBtn);
        if(takeBtn != null) {
            UpdateButtonSettings(takeBtn, GetLocale(lang, "take_reward"));
            takeBtn.setOnClickListener(view -> {
                Constant.playSound(this, "button_click");

                dialogPromo.dismiss();
                // The stored count was already raised, so this only animates the displayed number,
                // e.g. from 120 to 150 with rewardSize 30.
                UpdateDiamonds(oldDiamondCount, oldDiamondCount + rewardSize);
            });
        }

        dialogPromo.show();
        if(window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if(linear != null) {
            Constant.AlphaComeAnimation(linear);
        }
    }

    /**
     * Refreshes the open button and the info line from the stored available count: the button is
     * enabled with the normal shape only while the count is above 0, and the info line shows
     * either the "no items" text or the formatted count.
     */
    private void UpdateOpenBtn(Constant.Languages lang){
        AutoResizeTextView openBtn = findViewById(R.id.collection_open_btn);
        int availableCount = Constant.GetCollectionAvailableCount(this, Constant.GetLangPostfix(lang));
        if(openBtn != null) {
            openBtn.SetSigleLineAutoResize(true);
            openBtn.setTextSizeFull(17.0f);
            openBtn.setTextAutoSize(GetLocale(lang, "open_item"));

            if (availableCount > 0) {
                openBtn.setEnabled(true);
                openBtn.setBackground(Constant.GetShapeForDialogBtn(this));
            } else {
                openBtn.setEnabled(false);
                openBtn.setBackground(Constant.GetShapeForBtnDisabled(this));
            }
        }

        AutoResizeTextView info = findViewById(R.id.collection_bottom_info);
        if(info != null){
            info.setTextSizeFull(15.0f);
            if(availableCount == 0){
                info.setTextAutoSize(GetLocale(lang, "no_items"));
            } else{
                // The localized text is a format string that takes the available count as its
                // argument.
                info.setTextAutoSize(String.format(GetLocale(lang, "more_items_have"), availableCount));
            }
        }
    }

    /**
     * Applies the shared single-line, size and background style of dialog buttons and sets the
     * text.
     */
    private void UpdateButtonSettings(AutoResizeTextView view, String txt){
        view.SetSigleLineAutoResize(true);
        view.setTextSizeFull(Constant.dialogBtnTextSize);
        view.setBackground(Constant.GetShapeForDialogBtn(this));
        view.setTextAutoSize(txt);
    }
    //ENDREGION ITEM OPEN

    private void PrepareInterface(Constant.Languages lang){
        // Colors the bottom panel and header by theme, then fills the open button, diamond count
        // and header title for the current language.
        Boolean isDarkMode = Constant.IsDarkMode(this);
        LinearLayout botLayout = findViewById(R.id.collection_botttom_panel);
        if(botLayout != null){
            if(isDarkMode){
                botLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.my_dark_red_color));
            } else{
                botLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color));
            }
        }

        LinearLayout headerLayout = findViewById(R.id.picture_header_linear);
        if(headerLayout != null){
            if(isDarkMode){
                headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.my_dark_red_color));
            } else{
                headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.head_color));
            }
        }

        UpdateOpenBtn(lang);

        AutoResizeTextView diamondText = findViewById(R.id.collection_diamonds_text);
        if(diamondText != null){
            diamondText.setTextSizeFull(15.0f);
            diamondText.setTextAutoSize("" + Constant.GetDiamondsCount(this, Constant.GetLangPostfix(lang)));
        }
        AutoResizeTextView headerText = findViewById(R.id.collection_header_text);
        if(headerText != null){
            headerText.setTextSizeFull(15.0f);
            headerText.setTextAutoSize(GetLocale(lang, "your_collection"));
        }
    }

    /**
     * Counts the diamond label from oldValue to newValue over 500 ms, writing each intermediate
     * integer to the label.
     */
    private void UpdateDiamonds(int oldValue, int newValue){
        ValueAnimator diamondAnimator = ValueAnimator.ofInt(oldValue, newValue);
        diamondAnimator.setDuration(500);
        diamondAnimator.addUpdateListener(animation -> {
            int value = (int)diamondAnimator.getAnimatedValue();

            AutoResizeTextView diamondText = findViewById(R.id.collection_diamonds_text);
            if(diamondText != null){
                diamondText.setTextSizeFull(15.0f);
                diamondText.setTextAutoSize("" + value);
            }
        });
        diamondAnimator.start();
    }

    /**
     * Scrolls so the item's top lands at the middle of the scroll view: with an item at offset 900
     * and a view height of 600 the target is 900 - 300 = 600.
     */
    private void scrollToView(View view) {
        final ScrollView scrollView = findViewById(R.id.collection_scroll);
        if(scrollView == null)
            return;

        Point childOffset = new Point();
        int halfHeight = scrollView.getHeight() / 2;
        // The offset is computed now, from the current layout, while the scroll itself is posted
        // to the view's queue.
        getDeepChildOffset(scrollView, view.getParent(), view, childOffset);
        scrollView.post(() -> scrollView.smoothScrollTo(0, childOffset.y - halfHeight));
    }

    /**
     * Sums getLeft and getTop of the child and each ancestor up to, but not including, mainParent,
     * giving the child's position inside mainParent's content; the walk stops once the parent is
     * mainParent.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /**
     * Derives a scale from screen height in pixels over 580 the first time any screen calls it;
     * e.g. 1740 px gives startDensity 3.0, and dialogPadding becomes the integer part of it times
     * 15, here 45.
     */
    private void TakeDensity() {
        if(!Constant.densityTaked){
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            Constant.startDensity = (float) metrics.heightPixels/580;
            Constant.dialogPadding = (int)Constant.startDensity * 15;
        }
    }

    /**
     * Blocks further taps, closes this screen and opens StartActivity with custom transition
     * animations; inProgress stays true because this activity is finishing.
     */
    public void LoadStartActivity(View view){
        if(inProgress)
            return;
        Constant.playSound(this, "button_click");

        inProgress = true;
        finish();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    //REGION TEMPLATE
    private void PostScroll() {
        // RebuildScroll reads the scroll view's height, so it is queued on the view instead of
        // running directly in onResume.
        final ScrollView scroll = findViewById(R.id.collection_scroll);
        if (scroll != null) {
            scroll.post(this::RebuildScroll);
        }
    }

    /**
     * Builds the board background from two rounded layers: the inner one is lifted by borderWidth
     * at the bottom, so the outer color shows as a strip of 4 * startDensity pixels below it (12
     * px at density 3).
     */
    public static Drawable GetBoardImage(){
        int borderWidth = Math.round(Constant.startDensity * 4.0f);

        int[] colors = {Color.parseColor("#946326"), Color.parseColor("#946326")};
        GradientDrawable borderLayer = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        borderLayer.setCornerRadius(Constant.startDensity * 3.0f);

        // 2. Внутренний фон (игровое поле)
        GradientDrawable innerLayer = new GradientDrawable();
        innerLayer.setShape(GradientDrawable.RECTANGLE);
        innerLayer.setColor(Color.parseColor("#b78037")); // cellColor
        innerLayer.setCornerRadius(Constant.startDensity * 3.0f);

        // 3. Составной drawable с отступами
        Drawable[] layers = {borderLayer, innerLayer};
        LayerDrawable finalBackground = new LayerDrawable(layers);
        finalBackground.setLayerInset(0, 0, 0, 0, 0);     // рамка (внешний край)
        finalBackground.setLayerInset(1, 0, 0, 0, borderWidth); // фон (немного меньше)

        return finalBackground;
    }

    private void RebuildScroll() {
        // Building runs off the UI thread. The removal and every addView, each with its images in
        // bottomImages, are posted to the UI thread in order, so the removal is queued before the
        // additions and only the UI thread touches bottomImages.
        AsyncTask.execute(() -> {
            final LinearLayout scrollPanel = findViewById(R.id.collection_scroll_panel);
            if(scrollPanel == null)
                return;

            runOnUiThread(() -> { scrollPanel.removeAllViews(); bottomImages.clear(); });

            ScrollView scroll = findViewById(R.id.collection_scroll);
            // Each line is the scroll view height divided by 5.5, so about five and a half lines
            // fit on screen; 1100 px gives 200 px lines.
            int lineHeight = (int)(scroll.getHeight() / 5.5);

            Constant.Languages lang = Constant.GetLanguage(this);
            String postfix = Constant.GetLangPostfix(lang);
            int color = Constant.GetDialogTextColor(this);

            final Drawable boardImg = GetBoardImage();
            // Read once here, so every line of this build uses the same opened count to choose
            // between normal and shadow drawables.
            int openedCount = Constant.GetCollectionOpenedCount(this, postfix);
            for (int i = 0; i < Constant.collectionFileNames.length; i++) {
                final LayoutInflater inflater = getLayoutInflater();
                FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.layout_collection_line_template, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
                lp.setMargins(5, 5, 5, 5);
                layout.setLayoutParams(lp);
                AutoResizeTextView headerText = layout.findViewById(R.id.collection_text);
                if(headerText != null){
                    headerText.setTextSizeFull(15.0f);
                    headerText.setTextColor(color);
                    headerText.setTextAutoSize(GetCollectionName(i, lang));
                }

                FrameLayout frameBoard = layout.findViewById(R.id.board_frame);
                if(frameBoard != null)
                    frameBoard.setBackground(boardImg);
                ArrayList<ImageView> lineImages = new ArrayList<>();
                // five items per line
                for(int j = 1; j < 6; j++){
                    String fileName = Constant.collectionFileNames[i] + j;
                    String shadowPostfix = "";
                    boolean isShadow = isShadowCollectionItem(i * 5 + j - 1, openedCount);
                    if(isShadow)
                        shadowPostfix = "_shadow";

                    int imgResId = getResources().getIdentifier(fileName + shadowPostfix, "drawable", getPackageName());
                    ImageView img;
                    // j picks the fixed image view for that slot in the line template; any other j
                    // falls to the first slot.
                    switch (j){
                        case 2: img = layout.findViewById(R.id.collectionId2); break;
                        case 3: img = layout.findViewById(R.id.collectionId3); break;
                        case 4: img = layout.findViewById(R.id.collectionId4); break;
                        case 5: img = layout.findViewById(R.id.collectionId5); break;
                        default: img = layout.findViewById(R.id.collectionId1);
                    }

                    if(img != null){
                        img.setImageResource(imgResId);
                        // Only images that were found are added, so bottomImages stays aligned
                        // with item indices only while every template has all five views.
                        lineImages.add(img);
                    }
                }

                runOnUiThread(() -> { scrollPanel.addView(layout); bottomImages.addAll(lineImages); });
            }
        });
    }

    /**
     * Picks the name for line collectionId from the array of the given language; any language not
     * listed here falls back to the English names.
     */
    private String GetCollectionName(int collectionId, Constant.Languages lang){
        if(lang == Constant.Languages.Russian){
            return Constant.collectionNamesRu[collectionId];
        } else if(lang == Constant.Languages.Deutch){
            return Constant.collectionNamesDe[collectionId];
        } else if(lang == Constant.Languages.French){
            return Constant.collectionNamesFr[collectionId];
        } else if(lang == Constant.Languages.Spain){
            return Constant.collectionNamesEs[collectionId];
        } else if(lang == Constant.Languages.Italian){
            return Constant.collectionNamesIt[collectionId];
        }
        return Constant.collectionNamesEn[collectionId];
    }
    //ENDREGION TEMPLATE

    //REGION MAIN SYSTEM
    private void AddBackClickCallback() {
        // Back is ignored while inProgress is set; otherwise it returns to the start screen the
        // same way as the back button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if(inProgress)
                    return;
                LoadStartActivity(null);
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        // The lines are rebuilt on every resume, so pictures reflect the stored opened count after
        // returning from other screens.
        PostScroll();
        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header background through the App instance and Constant's cleanup; any
        // exception thrown here is swallowed.
        try {
            ((App)getApplication()).unloadBackground(findViewById(R.id.picture_head));
            Constant.onDestroy(this);
        } catch (Exception ex){}
    }
    //ENDREGION MAIN SYSTEM

    //REGION SHADOW
    private boolean isShadowCollectionItem(int index, int openedCount){
        return index >= openedCount;
    }
    //ENDREGION SHADOW
}
