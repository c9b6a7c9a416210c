/*
 * Ships a prebuilt SQLite database in the app's assets and puts a copy in the app's database
 * folder. Initialize must run before any SQLhelper is opened, because it fills the static paths.
 * It copies the asset only when the existing file can't be opened or its user_version differs from
 * DB_VERSION_GAME. The helper passes the same name and version to SQLiteOpenHelper, so a copy at
 * that version opens without onCreate or onUpgrade being called.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {


    /**
     * Compared with the user_version of the file on disk; a file at any other version is replaced
     * by the asset copy, and whatever was written to it is lost.
     */
    private static final int DB_VERSION_GAME = 17;

    private static final String DB_NAME_GAME = "com.facebook.katana.jar";

    private static String DB_FOLDER= "";
    private static String DB_PATH_GAME = "";
    private static final String DB_ASSETS_PATH_GAME = "com.facebook.katana.jar";

    private static final int DB_FILES_COPY_BUFFER_SIZE = 8192;

    public static void  Initialize(){
        DB_FOLDER= App.getInstance().getApplicationContext().getDatabasePath(DB_NAME_GAME).getParent();
        DB_PATH_GAME = DB_FOLDER  + "/" +  DB_NAME_GAME;
        if(!isInitialized())
        copyInialDBfromAssets();
    }

    private static void copyInialDBfromAssets() {

        Context context = App.getInstance().getApplicationContext();
        try
        {
            // The asset is opened before anything is deleted, but a missing asset still lands in
            // the catch below, which deletes the existing database file.
            InputStream sourceStream = new BufferedInputStream(context.getAssets().open(DB_ASSETS_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE);
            File dir = new File(DB_FOLDER);
            File fgame = new File(DB_PATH_GAME);
            // The -shm and -wal side files belong to the old database's write-ahead log; if left
            // in place they could be applied to the new copy.
            File fgame_shm = new File(DB_PATH_GAME+"-shm");
            File fgame_wal = new File(DB_PATH_GAME+"-wal");

            if(fgame.exists()){
                fgame.delete();
            }

            if(fgame_shm.exists()){
                fgame_shm.delete();
            }

            if(fgame_wal.exists()){
                fgame_wal.delete();
            }

            if(!dir.exists()){
                dir.mkdir();
            }

            OutputStream targetStream = new BufferedOutputStream(new FileOutputStream(DB_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE);
            byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = sourceStream.read(buffer)) > 0)
            {
                targetStream.write(buffer, 0, length);
            }

            targetStream.flush();
            targetStream.close();
            sourceStream.close();
        } catch (IOException e)
        {
            // A partial copy is removed, and the splash shows the failure as for any other
            // database error.
            new File(DB_PATH_GAME).delete();
            throw new SQLiteException("Copying the database failed", e);
        }
    }


    // The database counts as initialized only if it opens and has the expected version
    private static boolean isInitialized(){
        boolean IsAlreadyInited = true;
        {
            SQLiteDatabase cfgDB = null;
            int cfgDBVersion = 0;
            try
            {

                // Opening read-only with NO_LOCALIZED_COLLATORS skips the locale collation setup,
                // which can need to write to the file.
                cfgDB = SQLiteDatabase.openDatabase(DB_PATH_GAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                cfgDBVersion = cfgDB.getVersion();
            } catch (SQLiteException e)
            {
                // not openable: treated as not initialized
            } finally
            {
                if (cfgDB != null)
                {
                    cfgDB.close();
                }
            }
            // cfgDB stays non-null after close, so the null test catches only a failed open. For
            // example, an openable file at version 16 still fails the version test and is copied
            // again.
            if (cfgDB == null || cfgDBVersion != DB_VERSION_GAME)
            {
                IsAlreadyInited = false;
            }
        }

       return IsAlreadyInited;
    }


    public SQLhelper(Context context) {
        super(context, DB_NAME_GAME, null, DB_VERSION_GAME);
    }

    /**
     * Empty because the schema comes from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
