// Stand-in for Firebase Cloud Messaging: the base service that receives push messages (nothing is pushed here;
// a host hands a RemoteMessage to onMessageReceived itself).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
