/*
 * Saves the exit config as JSON in its own private preferences file, through one lazily built
 * instance tied to the first context passed.
 */
package com.android.suileyoo.opensdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.suileyoo.opensdk.storage.EditorCommitter;
import com.android.suileyoo.opensdk.moudle.ExitConfig;
import com.google.gson.Gson;

public class ExitConfigStore {

    private static volatile ExitConfigStore instance;
    private SharedPreferences prefs;

    private ExitConfigStore(Context context) {
        prefs = context.getSharedPreferences(
                "sdk_quit_data", Context.MODE_PRIVATE);
    }


    public static ExitConfigStore getInstance(Context context) {
        if (instance == null) {
            // The lock is ConfigManager's class object, the same one ConfigManager and
            // SplashConfigStore use, so the first creations of these stores run one at a time.
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ExitConfigStore(context);
                }
            }
        }
        return instance;
    }


    public void saveExitConfig(ExitConfig config) {
        if (config != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("quit_data", new Gson().toJson(config));
            EditorCommitter.getInstance().commit(editor);
        }
    }

}
