package org.zalmezo.oxfordwordskills1demo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * On Android Lollipop (API 21 and 22) the WebView is created with a fresh
 * configuration context instead of the given context.
 */

public class CustomWebView extends WebView {

    public CustomWebView(Context c, AttributeSet a) {
        super(createAppContext(c), a);
    }

    /**
     * Only API 21 and 22 get a context built from an empty Configuration; every other level
     * receives the given context unchanged.
     */
    private static Context createAppContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
