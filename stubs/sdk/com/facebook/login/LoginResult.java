/* Stand-in for Facebook's SDK (its sign-in and Graph servers are not here): a finished sign-in. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
