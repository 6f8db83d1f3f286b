/*
 * Subclass of PlayingFriendsBonusDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.app.activities.PlayingFriendsBonusDialog;

public class DurakPlayingFriendsBonusDialog extends PlayingFriendsBonusDialog {
}
