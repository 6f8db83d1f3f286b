// Stand-in for Firebase Cloud Messaging's message: the extras it came with, its data map once built,
// and its notification part once read.
package com.google.firebase.messaging;

import android.os.Bundle;

import unnamed.ArrayMapBase;
import unnamed.MessageNotification;

public final class RemoteMessage {

    /** The message's extras. */
    public final Bundle b;
    /** The data map, null until built. */
    public ArrayMapBase c;
    /** The notification part, null until read. */
    public MessageNotification d;

    public RemoteMessage(Bundle bundle) {
        this.b = bundle;
    }
}
