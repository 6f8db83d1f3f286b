// Stand-in for the VK SDK's entry point: it logs its start.
package com.vk.api.sdk;

import android.content.Context;
import android.util.Log;

public final class VK {

    private VK() {
    }

    public static void initialize(Context context) {
        Log.i("VK", "initialize " + context.getPackageName());
    }
}
