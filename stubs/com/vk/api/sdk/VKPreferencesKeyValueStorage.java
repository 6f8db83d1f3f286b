// Stand-in for the VK SDK's key-value storage: values go to the named SharedPreferences.
package com.vk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VKPreferencesKeyValueStorage {

    private final SharedPreferences preferences;

    public VKPreferencesKeyValueStorage(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
