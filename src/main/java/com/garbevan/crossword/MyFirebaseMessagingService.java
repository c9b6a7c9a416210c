/*
 * Handles incoming Firebase data messages. It stores a coin gift when a message carries one, and
 * when the app's process is not in the foreground it shows a localized text through a PushWorker
 * job. Priority-2 messages are sent at once; other messages are limited to one a day through a
 * timestamp kept by Constant.
 */
package com.garbevan.crossword;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Both pushPriority and coinsCount must be present and numeric, because Integer.valueOf throws
     * NumberFormatException on a missing key (null) or on non-numeric text.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //data Message contains data payload
        String pushInfo;
        int pushPriority;
        int coinsCount;

        Map<String, String> data = remoteMessage.getData();
        pushPriority = Integer.valueOf(data.get("pushPriority"));
        coinsCount = Integer.valueOf(data.get("coinsCount"));

        // The gift is stored whether or not the app is in the foreground.
        if (coinsCount > 0) {
            Constant.SetGiftSize(getApplicationContext(), coinsCount);
        }

        //если приложение не запущено, то отсылаем уведомление (обычные не чаще чем раз в сутки, чтоб не заспамить)
        if (!isAppOnForeground(getApplicationContext())) {

            // pushInfo serves Russian and any language without its own key, and the checks below
            // replace it for English, French, Spain, Deutch and Italian. A missing localized key
            // leaves null as the message.
            pushInfo = remoteMessage.getData().get("pushInfo");
            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.English) {
                pushInfo = remoteMessage.getData().get("pushInfoEn");
            }
            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.French) {
                pushInfo = remoteMessage.getData().get("pushInfoFr");
            }

            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Spain) {
                pushInfo = remoteMessage.getData().get("pushInfoEs");
            }

            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Deutch) {
                pushInfo = remoteMessage.getData().get("pushInfoDe");
            }

            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Italian) {
                pushInfo = remoteMessage.getData().get("pushInfoIt");
            }

            //приоритетные сообщения отсылаем сразу
            if (pushPriority == 2) {

                SendWorkerNotification(pushInfo);
            } else {
                //остальных не чаще чем раз в сутки
                long lastPush = Constant.GetPushTime(getApplicationContext());
                // The stored time is updated only when a non-priority notification is actually
                // sent.
                if (System.currentTimeMillis() - lastPush > DateUtils.DAY_IN_MILLIS) {
                    // Example: a message arriving 23 hours after the last one sent is dropped,
                    // while one arriving after 25 hours is sent and resets the stored time.
                    SendWorkerNotification(pushInfo);
                    Constant.SetPushTime(getApplicationContext(), System.currentTimeMillis());
                }
            }
        }

    }

    /**
     * Returns true only when a process named after the package has foreground importance; a null
     * process list counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Enqueues a one-time PushWorker run with no delay and no tag, so cancelling the dailyPush tag
     * does not remove it.
     */
    private void SendWorkerNotification(String pushInfo) {
        Data pushWorkerData = new Data.Builder().putString("message", pushInfo).build();
        WorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInputData(pushWorkerData)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(mWorkRequest);
    }

    @Override
    public void onNewToken(String s) {
    }


}
