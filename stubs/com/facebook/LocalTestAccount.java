// Stand-in for the Facebook login SDK: the one local test account that the stand-in signs in (no network).
package com.facebook;

/** The local account that LoginButton signs in and that the "me" Graph request describes. */
public final class LocalTestAccount {
    public static final String ID = "1000000000000001";
    public static final String NAME = "Test User";
    public static final String EMAIL = "test.user@example.com";
    /** Days from creation until a signed-in token expires. */
    public static final int TOKEN_DAYS = 60;

    private LocalTestAccount() {
    }
}
