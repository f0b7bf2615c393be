// Stand-in for the Facebook login SDK: an access token (token string, user id, expiry) and the process-wide current token.
package com.facebook;

import java.security.SecureRandom;
import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;
    private boolean revoked;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = new Date(expires.getTime());
    }

    /** A fresh random token for the user, expiring LocalTestAccount.TOKEN_DAYS days from now. */
    public static AccessToken create(String userId) {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("EAAL");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        long expiry = System.currentTimeMillis() + LocalTestAccount.TOKEN_DAYS * 24L * 60 * 60 * 1000;
        return new AccessToken(sb.toString(), userId, new Date(expiry));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return new Date(expires.getTime());
    }

    synchronized boolean isRevoked() {
        return revoked;
    }

    /** Revokes this token for good; if it is the current token it stops being current. */
    void revoke() {
        synchronized (this) {
            revoked = true;
        }
        synchronized (AccessToken.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + " expires:" + expires + "}";
    }
}
