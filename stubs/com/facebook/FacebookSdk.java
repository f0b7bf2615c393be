// Stand-in for the Facebook login SDK: there is nothing to initialise for the local sign-in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
