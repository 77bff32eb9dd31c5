/* Stand-in for Facebook's SDK (its sign-in and Graph servers are not here): the SDK's error. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
