/* Stand-in for the maker's statistics client, which can't be had here: it logs each event. */
package com.elbelor.sdk.server;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatController {
    public static StatController getInstance() {
        return new StatController();
    }

    public void sendRequestAsyncByKey(String key, Map<String, String> data, Context context, boolean flag) {
        Log.i("StatController", key + " " + data);
    }
}
