/*
 * Subclass of RateAppDialog that adds nothing, so it behaves as its parent.
 */
package com.renlano.client.android.app.fragments;

import com.renlano.client.android.fragments.RateAppDialog;

public class RateAppAfterWinDialog extends RateAppDialog {
}
