package com.renlano.client.android.app.utils;

/**
 * The resource lists the application keeps.
 */
public final class ResourcesLists {

    public static int count;

    private ResourcesLists() {
    }
}
