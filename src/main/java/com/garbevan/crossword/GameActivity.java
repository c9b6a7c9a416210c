/*
 * Shows one crossword's clues as numbered lines and leads on to its rating or back to the menu.
 * onCreate sets the theme, reads gameId and type from the intent, labels the title and the rating
 * button, then asks DbAdapter for the scheme of that type and adds one TextView per question. Both
 * exits go through Load, which finishes this screen before starting the next.
 */
package com.garbevan.crossword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the clues of one crossword, given by the gameId and type extras, and leads to its rating.
 */
public class GameActivity extends AppCompatActivity {

    int gameId;
    Constant.crosswordType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the layout inflates
        // with the manifest's theme.
        if (Constant.IsDarkMode(this)) {
            setTheme(R.style.CustomThemeDark);
        } else {
            setTheme(R.style.CustomTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        getWindow().getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);

        // A missing extra gives 0.
        gameId = getIntent().getIntExtra("gameId", 0);
        // Callers put crosswordType.name(); a missing extra makes valueOf throw
        // NullPointerException, and an unknown name throws IllegalArgumentException.
        type = Constant.crosswordType.valueOf(getIntent().getStringExtra("type"));
        Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView title = findViewById(R.id.game_title);
        title.setTextSizeFull(20);
        title.setTextAutoSize(Constant.GetLocalization(getApplicationContext(), "crossword", lang) + " " + gameId);

        AutoResizeTextView ratingBtn = findViewById(R.id.game_rating_btn);
        ratingBtn.SetSigleLineAutoResize(true);
        ratingBtn.setTextSizeFull(Constant.dialogBtnTextSize);
        ratingBtn.setBackground(Constant.GetShapeForDialogBtn(this));
        ratingBtn.setTextAutoSize(Constant.GetLocalization(getApplicationContext(), "rating", lang));

        LinearLayout panel = findViewById(R.id.game_scroll_panel);
        QuestionScheme scheme = LoadScheme(lang);
        // A scheme without a question list leaves the panel empty.
        if (scheme.questions != null) {
            for (int i = 0; i < scheme.questions.size(); i++) {
                Question question = scheme.questions.get(i);
                // Written into the question object itself, counting from 1.
                question.printQuestionNumber = i + 1;
                TextView clue = new TextView(this);
                clue.setTextColor(Constant.GetDialogTextColor(this));
                clue.setTextSize(18);
                // Padding is in pixels, not dp.
                clue.setPadding(0, 8, 0, 8);
                // A question with the text "Capital of France" and length 5 reads "1. Capital of
                // France (5)".
                clue.setText(question.printQuestionNumber + ". " + question.questionForBottom + " (" + question.length + ")");
                panel.addView(clue);
            }
        }

        // Back goes to the menu instead of only closing this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Load(new Intent(GameActivity.this, StartActivity.class));
            }
        });
    }

    private QuestionScheme LoadScheme(Constant.Languages lang) {
        DbAdapter db = DbAdapter.getInstance(getApplicationContext());
        switch (type) {
            case video: return db.getVideoQuestion(lang, gameId);
            case daily: return db.getDailyQuestion(lang, gameId);
            case money: return db.getMoneyQuestion(lang, gameId);
            // main is the only type left for the default branch.
            default: return db.getMainQuestion(lang, gameId);
        }
    }

    public void RatingClick(View view) {
        Intent intent = new Intent(this, ActivityRating.class);
        // fromStart is false here and true from StartActivity; the game's id and type name go
        // along.
        intent.putExtra("fromStart", false);
        intent.putExtra("gameId", gameId);
        intent.putExtra("type", type.name());
        Load(intent);
    }

    private void Load(Intent intent) {
        Constant.playSound(this, "button_click");
        // finish comes before startActivity, so this screen leaves the back stack; the transition
        // override must follow startActivity to apply.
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
