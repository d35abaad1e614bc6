/*
 * Handles each incoming Firebase intent before the normal dispatch. When its extras carry a
 * notification title or body, the service posts its own system notification that opens
 * MainActivity, then adds one to a badge count stored in MerchantProfile and shows that count on
 * the launcher icon. Any other intent goes to the parent class, whose onMessageReceived here only
 * logs. The badge count is persisted, so it keeps growing across messages and service restarts.
 */
package com.tordeza.merchantapp.shang.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.MainActivity;
import com.tordeza.merchantapp.shang.support.MerchantProfile;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFCMMessagingService extends FirebaseMessagingService {

    //Called when message is received.
    @Override
    public void handleIntent(Intent remoteMessage) {
        Log.v("CCFFm", "remoteMessage: " + remoteMessage);
        //Calling method to generate notification
        if (remoteMessage != null && (remoteMessage.hasExtra("gcm.notification.title") || remoteMessage.hasExtra("gcm.notification.body"))) {
            Log.v("CCFFm","remoteMessage: "+remoteMessage.getData());
            Log.v("CCFFm", "remoteMessage: "+remoteMessage.getExtras());

            Bundle bundle = remoteMessage.getExtras();
            Log.v("CCFFm", "remoteMessage: "+ bundle.getString("gcm.notification.title"));
            Log.v("CCFFm", "remoteMessage: "+ bundle.getString("gcm.notification.body"));
            Log.v("CCFFm", "remoteMessage: "+ bundle.getString("gcm.notification.click_action"));

            // Either title or body may be null, because the check above needs only one of the two
            // keys and getString returns null for a missing key.
            generateNotification(this, bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"), bundle.getString("gcm.notification.click_action"));
        } else {
            //not a notification message: the parent hands it on, to onMessageReceived
            super.handleIntent(remoteMessage);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Posts nothing; only messages without notification extras reach this method.
        super.onMessageReceived(remoteMessage);
        Log.v("FFCCm", "remoteMessage: " + remoteMessage);
    }

    //This method is only generating push notification
    private void generateNotification(Context context, String title, String messageBody, String clickAction) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
        // finishes the task's existing activities so MainActivity opens fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable for a single launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent , PendingIntent.FLAG_ONE_SHOT);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id must match the CHANNEL_ID created below on API 26+. On those versions the
        // channel's settings, not setDefaults, decide sound, vibration and lights. AutoCancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setChannelId("10001")
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not fail, so repeating this for every
        // message is harmless. The system keeps the importance given when the channel was first
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because the NotificationChannel class is new and not in the support library
            String CHANNEL_ID = "10001";// The id of the channel.
            CharSequence name = getString(com.mvc.imagepicker.R.string.app_name);// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed id 0 makes each new notification replace the previous one. After three
        // messages the tray holds one notification while the badge reads 3.
        notificationManager.notify(0 , notificationBuilder.build());

        showNotificationBadge();
    }

    //      ---------------- Show Badge Count -----------------
    private void showNotificationBadge(){
        //----------- Notification Badge -----------
        MerchantProfile mp = new MerchantProfile(this);
        // Read-modify-write of the persisted counter. A stored 4 becomes 5, is saved, and is then
        // shown on the launcher icon.
        int notiCount = mp.getNotificationBadge();
        notiCount = notiCount+1;
        mp.setNotificationBadge(notiCount);
        ShortcutBadger.applyCount(this, notiCount);
    }



}
