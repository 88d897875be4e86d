/*
 * Turns a broadcast into a visible notification. onReceive reads a title and message from the
 * bundle stored under NOTIFICATION and compares the title with two string resources to pick the
 * target activity, its extras and a channel. It registers that channel on Android 8 and later,
 * then posts the notification under a fixed id. SyncNewsService schedules this receiver with the
 * newsUpdated title.
 */
package apps.com.lucren.soccerlibrary.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.activity.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notification-id";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The sender must put a Bundle under NOTIFICATION holding String values for "title" and
        // "message"; without the bundle or the title, the calls below throw a
        // NullPointerException.
        Bundle bundle = intent.getBundleExtra(NOTIFICATION);
        String title = (String) bundle.getSerializable("title");
        String message = (String) bundle.getSerializable("message");


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

        // If the title matches neither resource, this empty intent is kept, along with the
        // "Channel" id and an empty name and description.
        Intent mainIntent = new Intent();
        String CHANNEL_ID = "Channel";
        String CHANNEL_NAME = "";
        String CHANNEL_DESC = "";

        if (title.equals(context.getString(R.string.newsUpdated))) {
            mainIntent =
                    new Intent(context.getApplicationContext(),
                            SoccerMainActivity.class);
            mainIntent.putExtra("fragment", "News");
            mainIntent.putExtra("notification", "News");
            CHANNEL_ID = "News Updated";
            CHANNEL_NAME = "NewsSync";
            CHANNEL_DESC = "NewsSync";
        }

        if (title.equals(context.getString(R.string.matchReminder))) {
            mainIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
            mainIntent.putExtra("fragment", "NextMatch");
            mainIntent.putExtra("notification", "MatchReminder");
            CHANNEL_ID = "Match Reminder";
            CHANNEL_NAME = "MatchReminder";
            CHANNEL_DESC = "MatchReminder";
        }

        // Channels exist only from Android 8, and there the builder's channel id must name a
        // registered channel, so creation comes before notify. Creating an id that already exists
        // does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping an older notification opens the latest target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setLargeIcon(largeIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Id 0 is fixed, so each notification replaces the one shown before instead of stacking.
        notificationManager.notify(0, mBuilder.build());
    }

}
