/*
 * Loads and saves the floating-window config as JSON in a private preferences file, and falls back
 * to a bundled asset when nothing has been saved. One lazily built instance keeps the preferences
 * and asset manager taken from the first context passed, and later contexts are ignored.
 */
package com.android.suileyoo.opensdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.android.suileyoo.opensdk.storage.EditorCommitter;
import com.android.suileyoo.opensdk.moudle.FloatConfig;
import com.android.suileyoo.opensdk.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Description: 获取/保存初始化数据 存本地
 */

public class ConfigManager {

    private static volatile ConfigManager instance;
    private SharedPreferences prefs;
    private AssetManager assets;

    private ConfigManager(Context context) {
        prefs = context.getSharedPreferences(
                "sdk_float_data", Context.MODE_PRIVATE);
        assets = context.getAssets();
    }


    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    public FloatConfig loadFloatConfig() {
        FloatConfig config = null;
        try {
            String json = prefs.getString(
                    "float_data",
                    null);
            if (json == null) {
                // The asset is read only when no saved JSON exists, so a saved value wins over the
                // asset even after the asset changes.
                json = FileUtils.readStream(assets.open("preload.json"), "UTF-8").toString();
            }
            config = new Gson().fromJson(json,
                    new TypeToken<FloatConfig>() {
                    }.getType());
        } catch (Exception ignore) {
        }

        return config;
    }

    public void saveFloatConfig(FloatConfig config) {
        if (config != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("float_data", new Gson().toJson(config));
            // Written through EditorCommitter, which may finish the disk write after this method
            // returns.
            EditorCommitter.getInstance().commit(editor);
        }
    }

}
