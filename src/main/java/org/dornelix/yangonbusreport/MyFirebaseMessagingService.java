package org.dornelix.yangonbusreport;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ygnbusreport.yangonbusreport.R;

/**
 * Turns each incoming push into a notification whose tap target depends on the data payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification part, so there is nothing to show.
        if (remoteMessage.getNotification() == null) return;
        Log.i("wtf",remoteMessage.getNotification().getTitle()+" "+remoteMessage.getNotification().getBody());
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.drawable.bus);
        notification.setContentTitle(remoteMessage.getNotification().getTitle());
        notification.setContentText(remoteMessage.getNotification().getBody());
        String news = remoteMessage.getData().get("news");
        String userId = remoteMessage.getData().get("userId");
        // The default of "" keeps the equals check below from matching a missing user id against
        // null.
        String myUserId = getSharedPreferences("ygnbusreport",MODE_PRIVATE)
                .getString("id","");
        // News messages open the news screen, messages for this user open the profile.
        Intent intent;
        // A missing "news" or "userId" key counts as empty. News takes priority over the user
        // match.
        if(!TextUtils.isEmpty(news)){
            intent = new Intent(this,News.class);
        }else if(!TextUtils.isEmpty(userId) && userId.equals(myUserId)){
            intent = new Intent(this,Profile.class);
        }else {
            intent = new Intent(this, MainActivity.class);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                0
        );
        notification.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // The send time is truncated to an int to serve as the notification id, so separate
        // messages normally get separate ids. The PendingIntent uses request code 0 with no flags,
        // so it may be shared with earlier notifications.
        manager.notify((int)remoteMessage.getSentTime(),notification.build());
    }
}
