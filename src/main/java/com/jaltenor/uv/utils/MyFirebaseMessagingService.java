/*
 * Turns incoming push messages into a system notification that opens HomeActivity, and hands
 * refreshed push tokens to a static field on HomeActivity. Message fields are read from the data
 * map, so a message missing a required field is logged and dropped rather than shown.
 */
package com.jaltenor.uv.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltenor.uv.Activity.HomeActivity;
import com.jaltenor.uv.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String channelId = "Dating";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        JSONObject json = null;

        Log.d("Data", "sendNotification: ====>"+remoteMessage.getData());

        // Every step must succeed before sendNotification runs: a missing "data", "noti_type" or
        // "title" key gives a NullPointerException, and bad JSON or a non-numeric noti_type throws
        // too, all caught below so nothing is shown.
        try {
            json = new JSONObject(remoteMessage.getData().get("data").toString());
            int noti_type = Integer.parseInt(remoteMessage.getData().get("noti_type"));

            String title = remoteMessage.getData().get("title").toString();

            // Only the body is optional; when it is missing, the notification shows an empty text
            // line.
            String msg = remoteMessage.getData().get("body") == null ? "" : remoteMessage.getData().get("body");
            sendNotification(title, msg);

        } catch (JSONException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        sendRegistrationToServer(refreshedToken);
    }

    private void sendNotification(String title, String msg) {

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses a HomeActivity already in the task by closing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);


        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels exist only from API 26; creating one whose id already exists changes
            // nothing, so repeating this for every message keeps the first settings.
            NotificationChannel notificationChannel = new NotificationChannel("6tin", "6tin", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "6tin")
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);
        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendRegistrationToServer(String token) {
        // The token is kept only in this static field and not persisted, so only code in the same
        // process can read it.
        HomeActivity.token = token;
    }
}
