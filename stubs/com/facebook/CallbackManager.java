// Stand-in for the Facebook login SDK: the callback manager an activity forwards its results to.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in LoginButton signs in without leaving the activity and delivers the outcome straight
 * to the callback registered with it, so no activity result ever belongs to this manager:
 * onActivityResult handles nothing and returns false.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
