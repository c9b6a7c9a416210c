/*
 * Holds app-wide settings and enums, stores per-language progress and user data in the private
 * SharedPreferences file "crossword", and offers UI helpers shared by the activities. Progress
 * keys are a fixed prefix plus the postfix from GetLangPostfix, so each language keeps its own
 * counters. The user id, password, avatar, VK id, push time and gift size are stored once for all
 * languages. Unset ints and longs read as 0, and every write uses apply. The UI helpers pick
 * colors by IsDarkMode and size corners by startDensity; progress dialogs are tracked per activity
 * and are closed through closeProgress or onDestroy.
 */
package com.garbevan.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.core.content.ContextCompat;

import com.appodeal.ads.Appodeal;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * App-wide values, per-language progress kept in SharedPreferences, and shared UI helpers.
 */
public class Constant {

    /**
     * Declared in the order of the language columns of the local table: DbAdapter reads column
     * ordinal() + 2.
     */
    public enum Languages { Russian, English, French, Deutch, Spain, Italian }

    /**
     * One value per kind of crossword table in DbAdapter; name() travels in intents.
     */
    public enum crosswordType { main, video, daily, money }

    /**
     * The game server's base address. It defaults to the local stand-in on this machine; the
     * start and the tests point it at the stand-in they run.
     */
    public static String ServerLink = "http://localhost:8080";
    public static final String VKApiVersion = "5.131";

    /**
     * Scale for dialog corners: GetShape uses startDensity * 10 pixels, so with the default 1 the
     * radius is 10 px.
     */
    public static float startDensity = 1f;
    public static boolean densityTaked = false;
    public static int dialogPadding = 15;
    /**
     * Text size passed to setTextSizeFull for the dialog-style buttons in GameActivity and
     * StartActivity.
     */
    public static float dialogBtnTextSize = 17f;
    /**
     * Full screen: status and navigation bars hidden, shown again only by a swipe.
     */
    public static final int immersiveUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * One entry per collection; each names array below follows this order, so index 0 is the
     * fruits collection in every language.
     */
    public static final String[] collectionFileNames = {"collection_fruits", "collection_sea", "collection_space"};
    public static final String[] collectionNamesRu = {"Фрукты", "Море", "Космос"};
    public static final String[] collectionNamesEn = {"Fruits", "Sea", "Space"};
    public static final String[] collectionNamesDe = {"Früchte", "Meer", "Weltall"};
    public static final String[] collectionNamesFr = {"Fruits", "Mer", "Espace"};
    public static final String[] collectionNamesEs = {"Frutas", "Mar", "Espacio"};
    public static final String[] collectionNamesIt = {"Frutta", "Mare", "Spazio"};

    /**
     * Both arrays have two entries; GetTotalOpenedPictureLayersCount loops over the indexes of
     * pictureFileNames.
     */
    public static final String[] pictureFileNames = {"picture_winter", "picture_house"};
    public static final int[] pictureLayerCounts = {3, 4};

    private static final String PREFS = "crossword";

    /**
     * Opens the same private preferences file on every call; Android caches the instance per name,
     * so repeated calls share it.
     */
    private static SharedPreferences Prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as 0, which the counters and the user id treat as empty.
     */
    private static int GetInt(Context context, String key) {
        return Prefs(context).getInt(key, 0);
    }

    private static void SetInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after already sees the new value.
        Prefs(context).edit().putInt(key, value).apply();
    }

    //REGION LANGUAGE
    public static Languages GetLanguage(Context context) {
        // Uses the first locale's language code; any language other than the five listed, "en"
        // included, maps to English. A device set to German yields Deutch.
        switch (context.getResources().getConfiguration().getLocales().get(0).getLanguage()) {
            case "ru": return Languages.Russian;
            case "fr": return Languages.French;
            case "de": return Languages.Deutch;
            case "es": return Languages.Spain;
            case "it": return Languages.Italian;
            default: return Languages.English;
        }
    }

    public static String GetLangPostfix(Languages language) {
        // Lowercases the enum name: Russian gives "_russian", so its diamonds key is
        // "diamonds_russian". Renaming a constant changes every key built from it.
        return "_" + language.name().toLowerCase();
    }

    public static String GetLocalization(Context context, String key, Languages language) {
        // Looks the text up per language in the local database through the DbAdapter instance.
        return DbAdapter.getInstance(context).GetString(language, key);
    }
    //ENDREGION LANGUAGE

    //REGION PROGRESS
    public static int GetCollectionOpenedCount(Context context, String postfix) {
        return GetInt(context, "collectionOpened" + postfix);
    }

    public static void AddCollectionOpenedCount(Context context, String postfix) {
        // Reads, then stores one more; with nothing stored yet, the first call stores 1.
        SetInt(context, "collectionOpened" + postfix, GetCollectionOpenedCount(context, postfix) + 1);
    }

    public static int GetCollectionAvailableCount(Context context, String postfix) {
        return GetInt(context, "collectionAvailable" + postfix);
    }

    public static void DecreaseAvailableItemCount(Context context, String postfix) {
        // Stores one less than the current value with no lower bound, so from 0 it stores -1.
        SetInt(context, "collectionAvailable" + postfix, GetCollectionAvailableCount(context, postfix) - 1);
    }

    public static int GetDiamondsCount(Context context, String postfix) {
        return GetInt(context, "diamonds" + postfix);
    }

    public static void AddDiamondsCount(Context context, int count, String postfix) {
        // count is added as given, so a negative count lowers the total.
        SetInt(context, "diamonds" + postfix, GetDiamondsCount(context, postfix) + count);
    }

    public static int GetLastDailyIdIndex(Context context, String postfix) {
        return GetInt(context, "lastDailyIdIndex" + postfix);
    }

    public static long GetAverageTime(Context context, String postfix) {
        return Prefs(context).getLong("averageTime" + postfix, 0);
    }

    public static int GetStatRatingAnswered(Context context, String postfix) {
        return GetInt(context, "ratingAnswered" + postfix);
    }

    public static int GetStatScanwordTotal(Context context, String postfix) {
        return GetInt(context, "scanwordTotal" + postfix);
    }

    public static int GetTotalStarsCount(Context context, String postfix) {
        return GetInt(context, "starsTotal" + postfix);
    }

    public static int GetOpenedPictureCount(Context context, String postfix, int pictureIndex) {
        // The picture index comes before the language postfix: picture 1 in English uses
        // "pictureOpened1_english".
        return GetInt(context, "pictureOpened" + pictureIndex + postfix);
    }

    public static int GetTotalOpenedPictureLayersCount(Context context, String postfix) {
        // Sums opened layers over every index of pictureFileNames; with 2 layers of picture 0 and
        // 1 of picture 1 open, the total is 3.
        int total = 0;
        for (int i = 0; i < pictureFileNames.length; i++)
            total += GetOpenedPictureCount(context, postfix, i);
        return total;
    }
    //ENDREGION PROGRESS

    //REGION USER
    public static int GetUserId(Context context) {
        // 0 means no id has been saved; StartActivity registers the player only then.
        return GetInt(context, "userId");
    }

    public static void SaveUserId(Context context, int userId) {
        SetInt(context, "userId", userId);
    }

    public static String GetPassword(Context context) {
        // Returns "" until SavePassword has run.
        return Prefs(context).getString("password", "");
    }

    public static void SavePassword(Context context, String password) {
        Prefs(context).edit().putString("password", password).apply();
    }

    public static String GetUserName(Context context, Languages language) {
        return Prefs(context).getString("userName" + GetLangPostfix(language), "");
    }

    public static void SaveUserName(Context context, String name) {
        // Reading takes the language as an argument, but saving always writes under the device's
        // current language.
        Prefs(context).edit().putString("userName" + GetLangPostfix(GetLanguage(context)), name).apply();
    }

    public static String GetAvatar(Context context) {
        return Prefs(context).getString("avatar", "");
    }

    public static void SaveAvatar(Context context, String avatar) {
        Prefs(context).edit().putString("avatar", avatar).apply();
    }

    public static int GetVkId(Context context) {
        return GetInt(context, "vkId");
    }

    public static void SaveVkId(Context context, int vkId) {
        SetInt(context, "vkId", vkId);
    }

    public static long GetPushTime(Context context) {
        return Prefs(context).getLong("pushTime", 0);
    }

    public static void SetPushTime(Context context, long time) {
        Prefs(context).edit().putLong("pushTime", time).apply();
    }

    public static void SetGiftSize(Context context, int size) {
        SetInt(context, "giftSize", size);
    }

    /**
     * True on the first call only.
     */
    private static boolean IsFirstStart(Context context, String key) {
        // A missing flag reads as true and that first read stores false, so each key answers true
        // once until the app data is cleared.
        boolean first = Prefs(context).getBoolean(key, true);
        if (first)
            Prefs(context).edit().putBoolean(key, false).apply();
        return first;
    }

    public static boolean IsFirstStartCollectionActivity(Context context) {
        // Collection and rating use separate keys, so each screen has its own first start.
        return IsFirstStart(context, "firstStartCollection");
    }

    public static boolean IsFirstStartRatingActivity(Context context) {
        return IsFirstStart(context, "firstStartRating");
    }
    //ENDREGION USER

    //REGION UI
    public static boolean IsDarkMode(Context context) {
        // Keeps only the night bits of uiMode; an undefined night mode counts as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int GetDialogTextColor(Context context) {
        // Dark mode swaps to its own color resource for dialog text, which GameActivity also uses
        // for its clue lines.
        return ContextCompat.getColor(context, IsDarkMode(context) ? R.color.game_center_headers_dark : R.color.dialog_result_text);
    }

    private static GradientDrawable GetShape(Context context, int colorRes) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, colorRes));
        // Uniform corner radius; the page shapes below replace it with per-corner radii.
        shape.setCornerRadius(startDensity * 10);
        return shape;
    }

    public static GradientDrawable GetShapeForDialog(Context context) {
        return GetShape(context, IsDarkMode(context) ? R.color.dialog_back_dark : R.color.dialog_back);
    }

    public static GradientDrawable GetShapeForDialogBtn(Context context) {
        return GetShape(context, IsDarkMode(context) ? R.color.my_dark_red_color : R.color.head_color);
    }

    public static GradientDrawable GetShapeForBtnDisabled(Context context) {
        return GetShape(context, R.color.btn_disabled);
    }

    /**
     * Rounded on the left side only, for the first of a row of tabs.
     */
    public static GradientDrawable GetPageShapeLeft(Context context, int colorRes) {
        float r = startDensity * 10;
        GradientDrawable shape = GetShape(context, colorRes);
        // Eight values, an x and a y radius per corner, clockwise from top-left: here top-left and
        // bottom-left are rounded.
        shape.setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
        return shape;
    }

    public static GradientDrawable GetPageShapeRight(Context context, int colorRes) {
        float r = startDensity * 10;
        GradientDrawable shape = GetShape(context, colorRes);
        // Mirror of the left shape: top-right and bottom-right are rounded.
        shape.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
        return shape;
    }

    /**
     * A null resource clears the background.
     */
    public static void setBack(Context context, View view, Integer drawableRes) {
        view.setBackground(drawableRes == null ? null : ContextCompat.getDrawable(context, drawableRes));
    }

    public static void AlphaComeAnimation(View view) {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        // Fades from invisible to fully opaque over 300 ms.
        alpha.setDuration(300);
        view.startAnimation(alpha);
    }

    public static void playSound(Context context, String name) {
        CustomSoundPool.playSound(context, name);
    }

    public static void ShowInfoMessage(Activity activity, String text) {
        // Built on an activity rather than the app context, because a dialog needs an activity
        // window.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.dismiss())
                .show();
    }

    /**
     * Whether a network is connected; when not and showMessage is set, says so in the user's
     * language.
     */
    public static boolean CheckOnInet(Context context, Activity activity, boolean showMessage) {
        // A null service or no active network counts as offline; activity is used only for the
        // dialog, context for the service and the localized text.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage)
            ShowInfoMessage(activity, GetLocalization(context, "no_internet", GetLanguage(context)));
        return connected;
    }

    /**
     * Holds one progress dialog per activity; the weak keys let the entry of an activity that is
     * no longer referenced be dropped.
     */
    private static final Map<Activity, ProgressDialog> progressDialogs = new WeakHashMap<>();

    public static void createAndShowProgress(Activity activity) {
        // A second call for the same activity keeps the dialog already shown.
        if (progressDialogs.containsKey(activity))
            return;
        ProgressDialog progress = new ProgressDialog(activity);
        // Not cancelable, so Back does not close it; it stays until closeProgress.
        progress.setCancelable(false);
        progress.show();
        progressDialogs.put(activity, progress);
    }

    public static void closeProgress(Activity activity) {
        // Removing first lets a later createAndShowProgress make a new dialog; an activity with no
        // entry gives null and nothing happens.
        ProgressDialog progress = progressDialogs.remove(activity);
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    public static void onDestroy(Activity activity) {
        // Activities call this from their own onDestroy, so a progress dialog still showing is
        // dismissed with them.
        closeProgress(activity);
    }

    public static void ShowYandexAdvert(Context context, Activity activity) {
        Appodeal.show(activity, 3);
    }
    //ENDREGION UI
}
