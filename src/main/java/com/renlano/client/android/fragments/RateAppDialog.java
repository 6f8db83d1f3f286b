/*
 * An empty subclass of the platform DialogFragment that adds no members of its own.
 */
package com.renlano.client.android.fragments;

import android.app.DialogFragment;

public class RateAppDialog extends DialogFragment {
}
