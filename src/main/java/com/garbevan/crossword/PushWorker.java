/*
 * Shows one system notification from a background WorkManager job. The constructor copies the
 * "message" string from the job's input data. doWork passes a non-empty message to
 * displayNotification, which builds the notification with createBasicNotification and posts it
 * under a fixed id. The title and large icon follow the app language from Constant.GetLanguage,
 * and tapping the notification starts InitActivity in a fresh task.
 */
package com.garbevan.crossword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushWorker extends Worker {


    /**
     * Every post reuses this id, so a new message replaces the one still on screen instead of
     * adding a second notification.
     */
    private final static int myNotificationId = 1;
    String message;

    public PushWorker(Context context, WorkerParameters params)
    {
        super(context, params);
        // Read once here; it is null when the input data carries no "message" key.
        message = params.getInputData().getString("message");
    }

    @Override
    public Result doWork()
    {
        if(message!=null && message.length() > 0)
            displayNotification(message);

        // Success is reported even when nothing is shown, so an empty or missing message does not
        // cause a retry.
        return Result.success();
    }


    private Notification createBasicNotification(String push ){
        Context context = getApplicationContext();
        Intent intent = new Intent(getApplicationContext(), InitActivity.class);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK drops any
        // screens already in the app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NotificationCompat.Builder builder;
        String channelId = context.getString(R.string.default_notification_channel_id);


        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and FLAG_IMMUTABLE is enough because nothing fills in the intent later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int picId;
        String appname;

        Constant.Languages language = Constant.GetLanguage(getApplicationContext());

        // Russian gets its own logo and title, and every other language starts from the English
        // pair; the checks below then replace that default for German, French, Spanish and
        // Italian.
        if(language == Constant.Languages.Russian) {
            picId = R.drawable.logo;
            appname = "Кроссворды: Большой сборник";
        }
        else {
            picId = R.drawable.logo_en;
            appname = "Crossword: Puzzle collection";
        }

        if(language == Constant.Languages.Deutch) {
            picId = R.drawable.logo_de;
            appname = "Deutsches Kreuzworträtsel";
        }
        if(language == Constant.Languages.French) {
            picId = R.drawable.logo_fr;
            appname = "Mots croisés - jeu de lettres";
        }
        if(language == Constant.Languages.Spain) {
            picId = R.drawable.logo_es;
            appname = "Colección de crucigramas";
        }
        if(language == Constant.Languages.Italian) {
            picId = R.drawable.logo_it;
            appname = "Collezione di cruciverba";
        }

        builder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        picId))
                .setContentTitle(appname)

                .setContentText(push)
                 .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setColor(context.getResources().getColor(R.color.white));

        return builder.build();

    }

    private void displayNotification(String push) {
        Notification notification =  createBasicNotification(push);

        NotificationManager notificationManager =
                (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(myNotificationId, notification);

    }
}
