// Stand-in for the Facebook login SDK: AppEventsLogger records nothing; activateApp only remembers the context.
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
}
