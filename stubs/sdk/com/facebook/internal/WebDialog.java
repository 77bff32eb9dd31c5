/*
 * Stand-in for Facebook's SDK (its sign-in and Graph servers are not here): a dialog whose WebView
 * loads FacebookSdk.getServer() + "dialog/" + action. The page ends it by going to
 * fbconnect://success?... (its query becomes the values) or fbconnect://cancel.
 */
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public class WebDialog extends Dialog {
    private static final String REDIRECT_URI = "fbconnect://success";

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = new Bundle(parameters);
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            parameters.putString("redirect_uri", REDIRECT_URI);
            return new WebDialog(context, FacebookSdk.getServer() + "dialog/" + action + "?" + FacebookSdk.query(parameters), listener);
        }
    }

    private OnCompleteListener listener;

    private WebDialog(Context context, String url, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("fbconnect://")) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                if (url.startsWith(REDIRECT_URI)) {
                    Bundle values = new Bundle();
                    for (String name : uri.getQueryParameterNames()) {
                        values.putString(name, uri.getQueryParameter(name));
                    }
                    complete(values, null);
                } else {
                    // A cancel gives a plain FacebookException here, unlike Facebook's SDK, which
                    // gives a FacebookOperationCanceledException.
                    complete(null, new FacebookException("dialog cancelled"));
                }
                return true;
            }
        });
        setContentView(webView);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookException("dialog cancelled"));
            }
        });
        webView.loadUrl(url);
    }

    private void complete(Bundle values, FacebookException error) {
        OnCompleteListener once = listener;
        listener = null;
        dismiss();
        if (once != null) {
            once.onComplete(values, error);
        }
    }
}
