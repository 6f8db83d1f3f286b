// Stand-in for Firebase Cloud Messaging's message: the extras it came with, its data map once built,
// and its notification part once read.
package com.google.firebase.messaging;

import android.os.Bundle;

import unnamed.ArrayMapBase;
import unnamed.MessageNotification;

public final class RemoteMessage {

    /** The message's extras. */
    public final Bundle bundle;
    /** The data map, null until built. */
    public ArrayMapBase data;
    /** The notification part, null until read. */
    public MessageNotification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
