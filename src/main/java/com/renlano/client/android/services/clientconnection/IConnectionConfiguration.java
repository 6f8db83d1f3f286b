/*
 * The server list is stored as a JSON array of strings and the auth strategy as an enum constant
 * name. When no list is stored, or the stored text is not valid JSON, the list falls back to the
 * default_servers string array resource. Each getInstance call builds a new object, so instances
 * share state only through the preferences.
 */
package com.renlano.client.android.services.clientconnection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.renlano.client.android.app.BaseApplication;
import com.renlano.client.android.app.base.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * How the client reaches the game servers: the server list and the way to sign in, kept in the
 * default preferences.
 */
public class IConnectionConfiguration {

    /**
     * Values already saved are found only under these exact keys, so renaming a key makes earlier
     * settings unreadable.
     */
    private static final String SERVERS_KEY = "CONNECTION_SERVERS_KEY";
    private static final String AUTH_STRATEGY_KEY = "CONNECTION_AUTH_STRATEGY_KEY";

    private final Context context;
    private final SharedPreferences preferences;

    private IConnectionConfiguration(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static IConnectionConfiguration getInstance(Context context) {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held by this object.
        return new IConnectionConfiguration(context.getApplicationContext());
    }

    public List<Uri> getDefaultServers() {
        List<Uri> servers = new ArrayList<>();
        for (String server : context.getResources().getStringArray(R.array.default_servers)) {
            servers.add(Uri.parse(server));
        }
        return servers;
    }

    /**
     * The stored servers in their order, or the defaults while none are stored.
     */
    public List<Uri> getServers() {
        // A null default tells "never stored" apart from any stored text.
        String stored = preferences.getString(SERVERS_KEY, null);
        if (stored == null) {
            return getDefaultServers();
        }
        List<Uri> servers = new ArrayList<>();
        try {
            // A stored empty array "[]" parses without error and yields an empty list, not the
            // defaults.
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                servers.add(Uri.parse(array.getString(i)));
            }
        } catch (JSONException e) {
            // Malformed JSON throws away any entries already parsed and returns the full default
            // list.
            return getDefaultServers();
        }
        return servers;
    }

    public void setServers(List<String> servers) {
        // The list is written in the JSON array form that getServers parses; apply updates memory
        // at once and writes to disk in the background.
        preferences.edit().putString(SERVERS_KEY, new JSONArray(servers).toString()).apply();
    }

    public BaseApplication.AuthStrategy getAuthStrategy() {
        // With nothing stored this is GUEST; a stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return BaseApplication.AuthStrategy.valueOf(
                preferences.getString(AUTH_STRATEGY_KEY, BaseApplication.AuthStrategy.GUEST.name()));
    }
}
