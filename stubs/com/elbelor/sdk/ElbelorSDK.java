/* Stand-in for the maker's SDK, which can't be had here: it hands over the config last set, or null. */
package com.elbelor.sdk;

import android.content.Context;

import java.util.function.Consumer;

import lombok.Setter;

public class ElbelorSDK {
    @Setter
    private static String authConfig;

    public static void isAuthDataEnable(Context context, Consumer<String> listener) {
        listener.accept(authConfig);
    }
}
