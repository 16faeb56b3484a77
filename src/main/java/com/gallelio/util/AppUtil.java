package com.gallelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.gallelio.Config;

public class AppUtil {

    private static final String PREFERENCES = "gallelio_config";
    private static final String NIGHT_MODE = "night_mode";

    /**
     * The saved config, or the default one (day mode) when none was saved.
     */
    public static Config getSavedConfig(Context context) {
        return new Config(preferences(context).getBoolean(NIGHT_MODE, false));
    }

    public static void saveConfig(Context context, Config config) {
        preferences(context).edit().putBoolean(NIGHT_MODE, config.isNightMode()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
