/*
 * Main menu screen. Each of the three buttons gets the dialog button style and localized text, and
 * each click plays a sound, finishes this screen and opens the next. On create, when no user id is
 * stored and a network is up, it registers the player through RestService and saves the returned
 * id and password. Back closes the whole task.
 */
package com.garbevan.crossword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.garbevan.crossword.dbClasses.RegisterInfoScanword;
import com.garbevan.crossword.dbClasses.RegisterResultScanword;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main menu: play, collection and rating. A player with no user id yet is registered on the
 * game server; offline, the next start tries again.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Constant.IsDarkMode(this)) {
            setTheme(R.style.CustomThemeDark);
        } else {
            setTheme(R.style.CustomTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getWindow().getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);

        Constant.Languages lang = Constant.GetLanguage(this);
        PrepareButton(R.id.start_play, lang, "play");
        PrepareButton(R.id.start_collection, lang, "collection");
        PrepareButton(R.id.start_rating, lang, "rating");

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // finishAffinity closes this activity and those below it in the task.
                finishAffinity();
            }
        });

        RegisterUser();
    }

    /**
     * Same styling as GameActivity's rating button; key selects the localized label.
     */
    private void PrepareButton(int id, Constant.Languages lang, String key) {
        AutoResizeTextView button = findViewById(id);
        button.SetSigleLineAutoResize(true);
        button.setTextSizeFull(Constant.dialogBtnTextSize);
        button.setBackground(Constant.GetShapeForDialogBtn(this));
        button.setTextAutoSize(Constant.GetLocalization(getApplicationContext(), key, lang));
    }

    private void RegisterUser() {
        // A stored nonzero id means the player is already registered; false checks the network
        // without showing a message.
        if (Constant.GetUserId(this) != 0 || !Constant.CheckOnInet(getApplicationContext(), this, false))
            return;

        // The request body has no fields; the reply arrives through the callback after onCreate
        // has returned.
        new RestService().getService().CrosswordRegister(new RegisterInfoScanword(), new Callback<RegisterResultScanword>() {
            @Override
            public void success(RegisterResultScanword result, Response response) {
                // When status is false nothing is saved, so the id stays 0 and the next start
                // registers again.
                if (result.status) {
                    Constant.SaveUserId(StartActivity.this, result.user_id);
                    Constant.SavePassword(StartActivity.this, result.password);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void PlayClick(View view) {
        // Opens the first id of the main list for the device language; with no ids the button does
        // nothing.
        ArrayList<Integer> ids = DbAdapter.getInstance(getApplicationContext()).getMainIds(Constant.GetLanguage(this));
        if (ids.isEmpty())
            return;
        Intent intent = new Intent(this, GameActivity.class);
        // The cast unboxes the Integer so it is stored as the int extra that GameActivity reads
        // with getIntExtra.
        intent.putExtra("gameId", (int) ids.get(0));
        intent.putExtra("type", Constant.crosswordType.main.name());
        Load(intent);
    }

    public void CollectionClick(View view) {
        Load(new Intent(this, ActivityCollection.class));
    }

    public void RatingClick(View view) {
        // fromStart is true and no game extras are passed.
        Load(new Intent(this, ActivityRating.class).putExtra("fromStart", true));
    }

    private void Load(Intent intent) {
        Constant.playSound(this, "button_click");
        finish();
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.onDestroy(this);
    }
}
