// Stand-in for the Facebook login SDK: the outcome of a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> deniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> deniedPermissions) {
        this.accessToken = accessToken;
        this.deniedPermissions = deniedPermissions == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(deniedPermissions));
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The permissions that were asked for but denied. */
    public Set<String> getRecentlyDeniedPermissions() {
        return deniedPermissions;
    }
}
