/*
 * Plays the game's short sound effects from one SoundPool held in static fields and shared by
 * every caller. InitSound loads all fifteen clips once, and playSound calls it first, so the clips
 * load on first use. playSound turns a sound name into an index in the sounds array and plays that
 * clip. cleanUpIfEnd releases the pool and sets both fields to null, so the next playSound call
 * loads every clip again.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.media.SoundPool;

public class CustomSoundPool {
    /**
     * A null value means the clips are not loaded, either before the first call or after
     * cleanUpIfEnd.
     */
    static SoundPool soundPool;

    /**
     * Holds the ids that load returned, by index from 0 to 14, in the same order as the cases in
     * playSound's switch.
     */
    static int[] sounds;


    public static void InitSound(Context context){
        // Once the pool exists, later calls return at once, so the clips are loaded only one time.
        if (soundPool != null){
            return;
        }
        // At most five sounds can play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();


        sounds = new int[15];
        sounds[0] = soundPool.load(context, R.raw.button_click, 1);
        sounds[1] = soundPool.load(context, R.raw.finish, 1);
        sounds[2] = soundPool.load(context, R.raw.correct, 1);
        sounds[3] = soundPool.load(context, R.raw.error, 1);
        sounds[4] = soundPool.load(context, R.raw.letter1, 1);
        sounds[5] = soundPool.load(context, R.raw.letter2, 1);
        sounds[6] = soundPool.load(context, R.raw.letter3, 1);
        sounds[7] = soundPool.load(context, R.raw.letter4, 1);
        sounds[8] = soundPool.load(context, R.raw.letter5, 1);
        sounds[9] = soundPool.load(context, R.raw.letter6, 1);
        sounds[10] = soundPool.load(context, R.raw.letter7, 1);
        sounds[11] = soundPool.load(context, R.raw.letter8, 1);
        sounds[12] = soundPool.load(context, R.raw.letter9, 1);
        sounds[13] = soundPool.load(context, R.raw.letter_back, 1);
        sounds[14] = soundPool.load(context, R.raw.dialog, 1);
    }

    static void playSound(Context context,String name){
        InitSound(context);
        if (soundPool == null) {
            return;
        }
        // Starts at 0, so a name that matches no case plays button_click.
        int sound_id = 0;
        switch (name){
            case "button_click":
                sound_id = 0;
                break;
            case "finish":
                sound_id = 1;
                break;
            case "correct":
                sound_id = 2;
                break;
            case "error":
                sound_id = 3;
                break;
            case "letter1":
                sound_id = 4;
                break;
            case "letter2":
                sound_id = 5;
                break;
            case "letter3":
                sound_id = 6;
                break;
            case "letter4":
                sound_id = 7;
                break;
            case "letter5":
                sound_id = 8;
                break;
            case "letter6":
                sound_id = 9;
                break;
            case "letter7":
                sound_id = 10;
                break;
            case "letter8":
                sound_id = 11;
                break;
            case "letter9":
                sound_id = 12;
                break;
            case "letter_back":
                sound_id = 13;
                break;
            case "dialog":
                sound_id = 14;
                break;
        }
        // Plays at full left and right volume, with priority 1, no loop and normal speed.
        soundPool.play(sounds[sound_id],1,1,1,0,1);
    }


    public final void cleanUpIfEnd() {
        sounds = null;
        soundPool.release();
        soundPool = null;
    }


}
