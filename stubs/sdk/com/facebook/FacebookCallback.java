/* Stand-in for Facebook's SDK (its sign-in and Graph servers are not here): a sign-in's answer. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
